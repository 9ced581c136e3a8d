/*
 * Stand-in for the game (a host these machines lack): the main class of the client jar that
 * StandInServer serves. Launched by the launcher like the game, it prints the arguments and the
 * authentication server properties it was given, asks the session host it was given for the
 * player's profile (<session host>/session/minecraft/profile/<uuid>) and reports the answer, and
 * writes the report to launch-report.txt in its working directory. It then runs until its input
 * ends or it is sent the text "/quit": it reports its frame count each second as "fps: <n>", and
 * reads the launcher's input events from its standard input, one a line ("key <name> down|up",
 * "mouse <button> down|up", "cursor <x> <y>", "scroll <n>", "text <text>"), printing each as
 * "event: <line>". The key ESCAPE grabs the mouse or releases it (the game's menu closing or
 * opening), reported as "grab: true" or "grab: false"; it starts with the mouse released.
 */
package com.prinetec.zalithlauncher.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class StandInGame {
    public static void main(String[] args) throws Exception {
        StringBuilder report = new StringBuilder();
        report.append("args: ").append(String.join(" ", args)).append('\n');
        String session = System.getProperty("minecraft.api.session.host");
        report.append("session: ").append(session).append('\n');
        String uuid = args[Arrays.asList(args).indexOf("--uuid") + 1];
        report.append("session answer: ").append(session == null ? "none" : get(session + "/session/minecraft/profile/" + uuid)).append('\n');
        report.append("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024).append('\n');
        System.out.print(report);
        System.out.flush();
        Files.write(new File("launch-report.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));

        Thread frames = new Thread(() -> {
            try {
                while (true) {
                    int count = 0;
                    for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; count++) Thread.sleep(16);
                    System.out.println("fps: " + count);
                }
            } catch (InterruptedException ignored) {
            }
        });
        frames.setDaemon(true);
        frames.start();

        boolean grabbed = false;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.equals("text /quit"); ) {
            System.out.println("event: " + line);
            if (line.equals("key ESCAPE down")) {
                grabbed = !grabbed;
                System.out.println("grab: " + grabbed);
            }
        }
    }

    /** The status code and body of a GET request */
    private static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return code + " " + (body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return e.toString();
        }
    }
}
