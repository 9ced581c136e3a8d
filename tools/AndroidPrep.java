/*
 * Turns a Maven module's AAR dependencies and hand-written app R class into inputs that a plain
 * JVM build and Robolectric can use. main reads the AAR lists from target, unpacks each AAR's jars
 * into the class directories and its resources into target/aar, and rewrites those resources
 * against the framework's public set. It then runs aapt package and checks aapt's app ids against
 * R.java. Last, it writes one R class per library package and a Robolectric properties file.
 * loadFramework must fill fwPublic before sanitize runs, the macros map builds up across all AARs,
 * and main must set androidAll before writeLibraryRs reads it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin (java single-file source, no deps) in generate-sources:
 *  1. unpacks every AAR listed by dependency:build-classpath: classes.jar + libs/*.jar into
 *     target/classes (main scope) or target/test-classes (test-only), res/ into target/aar/NAME/res
 *  2. sanitizes library res for Debian's aapt (framework-res of API 29): drops -vNN dirs above 29
 *     and references to android: attrs/resources the framework does not make public
 *  3. writes public.xml from the app's hand-written R.java so aapt gives the same ids
 *  4. runs aapt package: resources.ap_ for Robolectric + R.java for every library package
 *     (the app package's R.java is deleted: the hand-written one is kept), checks ids
 *  5. writes com/android/tools/test_config.properties into target/test-classes
 * Args: basedir aapt frameworkApk appPackage
 */
public class AndroidPrep {
    /**
     * Set once in main; every other method resolves its files against target.
     */
    static Path base, target;
    /**
     * A directory qualifier -vNN is dropped when NN exceeds this, so values-v31 is skipped while
     * values-v29 is kept.
     */
    static final int FW_API = 29;
    /**
     * Entries of the form "type/name" (for example "attr/colorAccent"), filled by loadFramework
     * and queried through known().
     */
    static Set<String> fwPublic = new HashSet<>();
    /**
     * Taken from the fifth argument and used as the only classpath entry when androidAttrIds reads
     * android.R$attr.
     */
    static Path androidAll; // "attr/name", "style/name", ...

    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        target = base.resolve("target");
        String aapt = a[1], fw = a[2], appPkg = a[3];
        // Five arguments are read here: basedir, aapt, framework apk, app package and this
        // android-all path.
        androidAll = Paths.get(a[4]);
        long t0 = System.currentTimeMillis();
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> allAars = readList(target.resolve("aars-all.txt"));
        // Main-scope membership is decided by file name alone, so an AAR in both lists goes to
        // target/classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes); Files.createDirectories(testClasses);
        // Must run before the AAR loop, because sanitize calls known(), which reads fwPublic.
        loadFramework(aapt, fw);

        List<String> resDirs = new ArrayList<>();
        List<String> pkgs = new ArrayList<>();
        // Insertion order follows allAars, so library R classes are written in dependency-list
        // order.
        Map<String, Path> libRtxt = new LinkedHashMap<>();
        // resolution order: dependents first (build-classpath lists in dependency order already)
        for (Path aar : allAars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar").resolve(name);
            Path dest = mainNames.contains(aar.getFileName().toString()) ? classes : testClasses;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // These entries are jars themselves, streamed straight into the class
                    // directory; a class that shows up in several AARs is overwritten by the later
                    // one.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unzipStream(in, dest); }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            Path man = out.resolve("AndroidManifest.xml");
            if (Files.exists(man)) {
                // The pattern needs whitespace before package=, so it matches the manifest
                // attribute and not names that merely end in "package".
                Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(man));
                // The first AAR that declares a package claims it; a later AAR with the same
                // package adds neither a package entry nor its R.txt.
                if (m.find() && !pkgs.contains(m.group(1))) {
                    pkgs.add(m.group(1));
                    Path rtxt = out.resolve("R.txt");
                    // An empty or absent R.txt gives the package no generated R class.
                    if (Files.exists(rtxt) && Files.size(rtxt) > 0) libRtxt.put(m.group(1), rtxt);
                }
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // aapt reads the rewritten copy in res-aapt1, never the unpacked res, and the -S
                // directories keep the allAars order.
                Path clean = out.resolve("res-aapt1");
                sanitize(res, clean);
                resDirs.add(clean.toString());
            }
        }
        // app resources + generated public.xml
        Path appRes = target.resolve("app-res");
        // A fresh copy lets public.xml be added without touching src/main/res.
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        Map<String, Integer> appIds = parseR(base.resolve("src/main/java/" + appPkg.replace('.', '/') + "/R.java"));
        // writePublicXml also trims appIds to the names found in app-res, so the id check below
        // covers only those names.
        writePublicXml(appIds, appRes.resolve("values/public.xml"), appRes);

        Path gen = target.resolve("generated-sources/aapt-r");
        deleteTree(gen); Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m creates package directories under -J, and --auto-add-overlay lets the later -S
        // directories add resources that the app does not declare.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", fw, "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // pkgs only feeds the final summary count, so the app's own package is left out of that
        // count.
        pkgs.remove(appPkg);
        // --output-text-symbols puts R.txt in target, which writeLibraryRs reads for the final
        // ids.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(),
                "-F", apk.toString()));
        // The command is saved so the aapt run can be repeated by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        long t1 = System.currentTimeMillis();
        System.out.println("[AndroidPrep] unpack+sanitize " + (t1 - t0) + " ms");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // aapt's output is read to the end before waitFor, so the merged stdout/stderr pipe cannot
        // fill and stall the process.
        String outp = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        Files.writeString(target.resolve("aapt.log"), outp);
        if (rc != 0) { System.err.println(outp); throw new RuntimeException("aapt failed rc=" + rc + " (see target/aapt.log)"); }
        // keep the hand-written app R: drop aapt's one, but check the ids first
        Path appR = gen.resolve(appPkg.replace('.', '/') + "/R.java");
        Map<String, Integer> got = parseR(appR);
        List<String> bad = new ArrayList<>();
        // A key that aapt did not generate counts as a mismatch and is reported as "missing".
        for (var e : appIds.entrySet()) if (!e.getValue().equals(got.get(e.getKey())))
            bad.add(e.getKey() + " R.java=0x" + Integer.toHexString(e.getValue()) + " aapt=" + (got.get(e.getKey()) == null ? "missing" : "0x" + Integer.toHexString(got.get(e.getKey()))));
        if (!bad.isEmpty()) throw new RuntimeException("aapt ids differ from R.java: " + bad);
        // The file is deleted only after the check passes, which leaves the hand-written R.java as
        // the only app R class.
        Files.delete(appR);
        long t2 = System.currentTimeMillis();
        int nR = writeLibraryRs(gen, libRtxt);
        System.out.println("[AndroidPrep] aapt " + (t2 - t1) + " ms, " + nR + " library R classes " + (System.currentTimeMillis() - t2) + " ms");
        // Robolectric config (binary resources mode reads the resource apk)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric reads the manifest, the resource apk and the package from these keys; the
        // assets line appears only when src/main/assets exists.
        String props = "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPkg + "\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : "");
        Files.writeString(cfg, props);
        System.out.println("[AndroidPrep] " + allAars.size() + " AARs, " + resDirs.size() + " res dirs, "
                + pkgs.size() + " library R packages, " + (System.currentTimeMillis() - t0) + " ms");
    }

    /** android.R.attr ids of the SDK we run on (android-all), for styleable entries aapt1 (API 29) does not know */
    static Map<String, Integer> androidAttrIds() throws Exception {
        Map<String, Integer> m = new HashMap<>();
        // With a null parent the loader sees only androidAll, so android.R comes from that jar and
        // not from the build classpath; forName with false skips static initialisation, and
        // getInt(null) reads each static field.
        try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[]{androidAll.toUri().toURL()}, null)) {
            for (java.lang.reflect.Field f : Class.forName("android.R$attr", false, cl).getFields()) m.put(f.getName(), f.getInt(null));
        }
        return m;
    }

    /**
     * R class per library package holding the symbols of the AAR's R.txt with the final ids of target/R.txt.
     * Styleables are rebuilt from the library's own R.txt (attr list), so entries for framework attrs newer
     * than aapt's framework-res (android:lStar ...) keep their index, with the id from android-all.
     */
    static int writeLibraryRs(Path gen, Map<String, Path> libRtxt) throws Exception {
        // R.txt lines look like "int attr foo 0x7f040001"; the split limit of 4 keeps a value
        // containing spaces, such as an int[] body, whole in f[3].
        Map<String, String> fin = new HashMap<>(); // "type name" -> value
        for (String l : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) fin.put(f[1] + " " + f[2], f[3]);
        }
        Map<String, Integer> fwAttr = androidAttrIds();
        int n = 0, missing = 0;
        for (var e : libRtxt.entrySet()) {
            Map<String, StringBuilder> byType = new TreeMap<>();
            List<String[]> lines = new ArrayList<>();
            List<String> styleables = new ArrayList<>();
            for (String l : Files.readAllLines(e.getValue())) {
                String[] f = l.split(" ", 4);
                if (f.length < 4) continue;
                // An int[] line names a styleable; its "int styleable Name_attr idx" lines are
                // regrouped below instead of copied.
                if (f[0].equals("int[]")) styleables.add(f[2]);
                else lines.add(f);
            }
            // Longest first, so with styleables "Foo" and "Foo_Bar", the entry "Foo_Bar_baz" goes
            // to Foo_Bar as "baz" and not to Foo as "Bar_baz".
            styleables.sort((x, y) -> y.length() - x.length()); // longest prefix first
            Map<String, List<String>> children = new LinkedHashMap<>();
            for (String s : styleables) children.put(s, new ArrayList<>());
            for (String[] f : lines) {
                if (f[1].equals("styleable")) {
                    // An entry that matches no styleable prefix is dropped, because the continue
                    // skips the plain-field path.
                    for (String s : styleables) if (f[2].startsWith(s + "_")) { children.get(s).add(f[2].substring(s.length() + 1)); break; }
                    continue;
                }
                String v = fin.get(f[1] + " " + f[2]);
                if (v == null) { v = "0"; missing++; } // only in a dropped -vNN dir
                // TreeMap keys give the nested classes alphabetical order; fields are non-final
                // ints, as in library R classes.
                byType.computeIfAbsent(f[1], k -> new StringBuilder())
                      .append("    public static int ").append(f[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder st = byType.computeIfAbsent("styleable", k -> new StringBuilder());
            for (var s : children.entrySet()) {
                List<long[]> ids = new ArrayList<>(); // id, original position
                List<String> names = s.getValue();
                for (int i = 0; i < names.size(); i++) {
                    String an = names.get(i);
                    Integer id = null;
                    // An "android_" child such as "android_lStar" takes its id from android-all by
                    // the name after the 8-character prefix; any other child takes the library
                    // attr's id from aapt's table.
                    if (an.startsWith("android_")) id = fwAttr.get(an.substring(8));
                    if (id == null && fin.get("attr " + an) != null) id = Integer.decode(fin.get("attr " + an));
                    if (id == null) { id = 0; missing++; }
                    // Masking to an unsigned long makes ids sort as unsigned values, and the
                    // second slot remembers the child's place in the original list.
                    ids.add(new long[]{id & 0xffffffffL, i});
                }
                // The array is sorted by id and each index constant is its sorted position; for
                // example, children [a=0x7f040001, android_b=0x01010100] give { 0x01010100,
                // 0x7f040001 } with _android_b = 0 and _a = 1, and zero ids sort first.
                ids.sort(Comparator.comparingLong(x -> x[0]));
                StringBuilder arr = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    arr.append(i == 0 ? "" : ", ").append(String.format("0x%08x", ids.get(i)[0]));
                    st.append("    public static int ").append(s.getKey()).append("_").append(names.get((int) ids.get(i)[1])).append(" = ").append(i).append(";\n");
                }
                st.append("    public static int[] ").append(s.getKey()).append(" = { ").append(arr).append(" };\n");
            }
            // Drops the empty styleable class that computeIfAbsent created when the library has no
            // styleables.
            if (st.length() == 0) byType.remove("styleable");
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (var t : byType.entrySet())
                sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            sb.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
            n++;
        }
        if (missing > 0) System.out.println("[AndroidPrep] " + missing + " library R symbols not in the aapt table (set to 0)");
        return n;
    }

    static List<Path> readList(Path f) throws IOException {
        // An empty or whitespace-only file gives an empty list; otherwise entries are split on the
        // platform path separator.
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static void unzipStream(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            // Jar manifests and module-info.class are skipped so that several jars can be merged
            // into one flat class directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
            Path f = dest.resolve(n).normalize();
            // An entry whose normalized path leaves dest, for example "../x.class", is skipped.
            if (!f.startsWith(dest)) continue;
            Files.createDirectories(f.getParent());
            // Files.copy reads only the current entry's bytes from zin, so the loop then moves on
            // to the next entry.
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void loadFramework(String aapt, String fw) throws Exception {
        Path cache = target.resolve("framework-public.txt");
        List<String> lines;
        // The cached list is reused once it exists; deleting framework-public.txt forces a new
        // aapt dump.
        if (Files.exists(cache)) lines = Files.readAllLines(cache);
        else {
            Process p = new ProcessBuilder(aapt, "dump", "resources", fw).redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Keeps only spec lines whose flags field is exactly 0x40000000, storing each one as
            // "type/name".
            Pattern sp = Pattern.compile("spec resource 0x\\w+ android:(\\w+)/(\\S+): flags=0x40000000");
            lines = new ArrayList<>();
            String l;
            while ((l = r.readLine()) != null) { Matcher m = sp.matcher(l); if (m.find()) lines.add(m.group(1) + "/" + m.group(2)); }
            p.waitFor();
            Files.createDirectories(target);
            Files.write(cache, lines);
        }
        fwPublic.addAll(lines);
    }

    static final Pattern VQ = Pattern.compile("-v(\\d+)$");
    static final Pattern REF = Pattern.compile("[@?]android:(?:(\\w+)/)?([\\w.]+)");
    static final Pattern ANDROID_ATTR = Pattern.compile("\\sandroid:(\\w+)=\"[^\"]*\"");

    static boolean known(String type, String name) {
        // A reference without a type is the "?android:name" theme form, which names an attr.
        if (type == null) type = "attr";
        return fwPublic.contains(type + "/" + name);
    }

    static boolean refsOk(String s) {
        Matcher m = REF.matcher(s);
        while (m.find()) {
            String type = m.group(1), name = m.group(2);
            // An "@android:name" with no type cannot be looked up, so it is let through rather
            // than rejected.
            if (s.charAt(m.start()) == '@' && type == null) continue;
            if (!known(type, name)) return false;
        }
        return true;
    }

    /**
     * Shared across all AARs, so a later macro with the same name overwrites an earlier one.
     */
    static Map<String, String> macros = new HashMap<>();
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    static String expandMacros(String s) {
        // Up to five passes resolve macros that refer to other macros; an unknown @macro/
        // reference stays as it is.
        for (int i = 0; i < 5 && s.contains("@macro/"); i++)
            s = replaceAll(MACRO_REF, s, m -> macros.getOrDefault(m.group(1), m.group()));
        return s;
    }

    static void sanitize(Path res, Path out) throws IOException {
        deleteTree(out);
        // aapt2-only <macro>: collect first, inline @macro/ refs below
        try (Stream<Path> w = Files.walk(res)) {
            for (Path f : (Iterable<Path>) w::iterator) {
                if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs::iterator) {
                String dn = d.getFileName().toString();
                Matcher vm = VQ.matcher(dn);
                // For example, "values-v31" is skipped entirely, while "drawable-v21" and "values"
                // are copied.
                if (vm.find() && Integer.parseInt(vm.group(1)) > FW_API) continue;
                Path od = out.resolve(dn);
                Files.createDirectories(od);
                try (Stream<Path> fs = Files.list(d)) {
                    for (Path f : (Iterable<Path>) fs::iterator) {
                        Path of = od.resolve(f.getFileName().toString());
                        // Non-XML files such as PNGs are copied byte for byte without any
                        // rewriting.
                        if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
                        String s = expandMacros(Files.readString(f));
                        // values* files get the values rules; every other XML file gets the
                        // layout/drawable rules.
                        s = dn.startsWith("values") ? cleanValues(s) : cleanXml(s);
                        Files.writeString(of, s);
                    }
                }
            }
        }
    }

    // values: drop <attr name="android:X"/>, <item name="android:X">..</item> and items whose
    // value references unknown framework resources
    static final Pattern ITEM = Pattern.compile("<item\\s+name=\"([^\"]+)\"[^>]*?(?:/>|>(.*?)</item>)", Pattern.DOTALL);
    /**
     * Matches a declare-styleable child that redeclares a framework attr, in either its
     * self-closing or its block form.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s+name=\"android:(\\w+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL);
    static String cleanValues(String s) {
        // The macro definitions have already been inlined by expandMacros, so aapt1 never sees the
        // definition elements.
        s = replaceAll(MACRO, s, m -> "");
        // aapt1 takes a fraction only as <item type="dimen">
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // a declare-styleable may not give a format to a framework attr
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:\\w+)\"", "<attr name=\"$1\"");
        // The format is removed before ATTR runs, so a known framework attr stays in the styleable
        // as a bare reference.
        s = s.replaceAll("<attr\\s+name=\"(android:\\w+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
        s = replaceAll(ATTR, s, m -> known("attr", m.group(1)) ? m.group() : "");
        s = replaceAll(ITEM, s, m -> {
            String n = m.group(1);
            // An item that styles an unknown framework attr, such as android:lStar, is removed
            // together with its value.
            if (n.startsWith("android:") && !known("attr", n.substring(8))) return "";
            if (m.group(2) != null && !refsOk(m.group(2))) return "";
            return m.group();
        });
        // simple resources (<color name=..>@android:color/x</color>) with unknown refs
        s = replaceAll(Pattern.compile("<(color|dimen|string|integer|bool|drawable)\\s+name=\"[^\"]+\"[^>]*>([^<]*)</\\1>"), s,
                m -> refsOk(m.group(2)) ? m.group() : "");
        return s;
    }

    static String cleanXml(String s) {
        // aapt1 wants an id declared before use: forward @id/ refs become @+id/
        s = s.replace("\"@id/", "\"@+id/");
        // An android: attribute is kept only when the attr is public and every android reference
        // in the attribute text is known.
        s = replaceAll(ANDROID_ATTR, s, m -> known("attr", m.group(1)) && refsOk(m.group()) ? m.group() : "");
        // Catches any prefixed attribute, app: included, whose value points to an unknown
        // framework resource.
        s = replaceAll(Pattern.compile("\\s[\\w]+:\\w+=\"[?@]android:[^\"]*\""), s, m -> refsOk(m.group()) ? m.group() : "");
        return s;
    }

    interface Fn { String apply(Matcher m); }
    static String replaceAll(Pattern p, String s, Fn f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /** type/field -> id from an R.java (hand-written or aapt's) */
    static Map<String, Integer> parseR(Path r) throws IOException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String line : Files.readAllLines(r)) {
            Matcher c = cls.matcher(line);
            // The outer class R is skipped, so type stays null until the first nested class and
            // the outer class's own fields are ignored.
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = fld.matcher(line);
            while (f.find() && type != null && !type.equals("styleable")) {
                String v = f.group(2);
                // Hex values are parsed as long and then cast, so an id like 0x7f010000, or one
                // above Integer.MAX_VALUE, keeps its 32-bit pattern.
                ids.put(type + "/" + f.group(1), v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v));
            }
        }
        return ids;
    }

    /** public.xml needs real resource names: R field names have '.' turned into '_'; look names up in the app res */
    static void writePublicXml(Map<String, Integer> ids, Path out, Path appRes) throws IOException {
        Set<String> names = new HashSet<>();
        try (Stream<Path> w = Files.walk(appRes)) {
            for (Path f : (Iterable<Path>) w::iterator) {
                if (!Files.isRegularFile(f)) continue;
                String dir = f.getParent().getFileName().toString();
                if (dir.startsWith("values")) {
                    Matcher m = Pattern.compile("<(?:(style|string|color|dimen|bool|integer|array|string-array|integer-array|plurals|attr|drawable)|item\\s+type=\"(\\w+)\")\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
                    while (m.find()) {
                        String t = m.group(1) != null ? m.group(1) : m.group(2);
                        // string-array and integer-array both live under the array type, matching
                        // R's array class.
                        if (t.endsWith("-array")) t = "array";
                        names.add(t + "/" + m.group(3));
                    }
                } else {
                    // For example, layout-land/main_screen.xml gives "layout/main_screen", and
                    // drawable/icon.9.png gives "drawable/icon".
                    names.add(dir.split("-")[0] + "/" + f.getFileName().toString().replaceAll("\\..*$", ""));
                }
            }
        }
        Map<String, String> byField = new HashMap<>();
        // Maps R field names back to resource names, so "style/Theme_App" leads to
        // "style/Theme.App".
        for (String n : names) byField.put(n.replace('.', '_'), n);
        // R.java is a partial copy: only the resources that res/ declares get fixed ids and are checked
        ids.keySet().retainAll(byField.keySet());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (var e : ids.entrySet()) {
            String real = byField.get(e.getKey());
            String[] tn = real.split("/", 2);
            // Writes each id as zero-padded 8-digit hex under its real type and name, so aapt
            // assigns that exact id.
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], e.getValue()));
        }
        sb.append("</resources>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source tree copies nothing, which leaves app-res empty when src/main/res does
        // not exist.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> w = Files.walk(from)) {
            for (Path p : (Iterable<Path>) w::iterator) {
                // Resolving through the relative path's string keeps the subtree layout under the
                // target directory.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> w = Files.walk(p)) {
            // Reverse path order visits children before their parent directories, so each
            // directory is already empty when it is deleted.
            for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
