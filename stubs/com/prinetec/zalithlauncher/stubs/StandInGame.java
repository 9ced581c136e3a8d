/*
 * Stand-in for the game (a host these machines lack): the main class of the client jar that
 * StandInServer serves. Launched by the launcher like the game, it prints the arguments and the
 * authentication server properties it was given, writes them to launch-report.txt in its working
 * directory, and exits.
 */
package com.prinetec.zalithlauncher.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInGame {
    public static void main(String[] args) throws Exception {
        StringBuilder report = new StringBuilder();
        report.append("args: ").append(String.join(" ", args)).append('\n');
        report.append("session: ").append(System.getProperty("minecraft.api.session.host")).append('\n');
        report.append("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024).append('\n');
        System.out.print(report);
        Files.write(new File("launch-report.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
    }
}
