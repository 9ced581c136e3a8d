/*
 * Stand-in for a mod loader's installer jar (Forge, NeoForge, OptiFine, Cleanroom), served by
 * StandInServer. Run as "java -jar installer.jar --installClient <gameDir>", it writes the version
 * named in its manifest into <gameDir>/versions, then runs on for the manifest's Delay-Millis,
 * or exits with the manifest's Exit-Code.
 */
package com.prinetec.zalithlauncher.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public final class StandInInstaller {
    public static void main(String[] args) throws Exception {
        File self = new File(StandInInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Attributes attributes;
        try (JarFile jar = new JarFile(self)) {
            attributes = jar.getManifest().getMainAttributes();
        }
        int exitCode = Integer.parseInt(attributes.getValue("Exit-Code"));
        if (exitCode != 0) System.exit(exitCode);
        if (args.length != 2 || !args[0].equals("--installClient")) System.exit(64);

        String id = attributes.getValue("Installed-Version-Id");
        File versionDir = new File(args[1], "versions/" + id);
        versionDir.mkdirs();
        String json = "{\"id\":\"" + id + "\",\"mainClass\":\"" + attributes.getValue("Loader-Main-Class")
                + "\",\"libraries\":[{\"name\":\"" + attributes.getValue("Loader-Library") + "\"}]}";
        Files.write(new File(versionDir, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        Thread.sleep(Long.parseLong(attributes.getValue("Delay-Millis")));
    }
}
