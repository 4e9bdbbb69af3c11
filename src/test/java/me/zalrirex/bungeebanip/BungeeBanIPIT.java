/*
 * Integration tests that copy the built plug-in jar into a fresh plugins folder, launch the host
 * jar as a separate JVM there, pipe console lines into its standard input, and assert on its
 * output and on the config.yml the plug-in writes. start prepares the folder and launches the
 * host. finish sends all the lines, closes the input so the host disables its plug-ins, then reads
 * output until the host exits; run chains the two. Each test gets its own directory, but a second
 * run inside one test reuses the saved config.
 */
package me.zalrirex.bungeebanip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the built plug-in jar in the host stand-in from stubs/, fed console lines. */
class BungeeBanIPIT {
    /**
     * JUnit makes a new empty directory for each test and it becomes the host's working directory,
     * so the relative plugins paths in start and config resolve here.
     */
    @TempDir Path dir;

    private Process start() throws Exception {
        Files.createDirectories(dir.resolve("plugins"));
        // The source path is relative to the test JVM's working directory, so the plug-in jar must
        // already be built; REPLACE_EXISTING lets a second start in the same test overwrite the
        // earlier copy.
        Files.copy(Path.of("target/BungeeBanIP.jar"), dir.resolve("plugins/BungeeBanIP.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Runs the host on the tests' own Java installation; stderr is merged into stdout so logs
        // and stack traces land in the one string that finish reads.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                Path.of("stubs/target/bungeecord-standin.jar").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private String finish(Process host, String... lines) throws Exception {
        // Closing the writer ends the host's standard input, which ends its read loop and runs
        // onDisable, so the output is complete only after this block.
        try (Writer in = host.outputWriter()) {
            in.write(String.join("\n", lines) + "\n");
        }
        // Joining with "\n" drops the final newline, which is why a test can use endsWith on the
        // last line.
        String out = host.inputReader().lines().collect(Collectors.joining("\n"));
        host.waitFor();
        return out;
    }

    private String run(String... lines) throws Exception {
        return finish(start(), lines);
    }

    /**
     * Valid only after the plug-in has been enabled once in this directory, because the plug-in
     * creates this file.
     */
    private String config() throws Exception {
        return Files.readString(dir.resolve("plugins/BungeeBanIP/config.yml"));
    }

    @Test
    void enableWritesDefaultsListsAndDisables() throws Exception {
        String out = run("baniplist", "unbanip 192.168.0.1", "unbanip 203.0.113.6", "baniplist");
        assertTrue(out.contains("Enabled! Plugin made special for Russians Networks. Version: 1.0"), out);
        // The two default addresses are listed in this order; after both are unbanned, the second
        // baniplist reports an empty list.
        assertTrue(out.contains(" - 192.168.0.1\n - 203.0.113.6\n"), out);
        assertTrue(out.contains("[BungeeBanIP] Banned IPs list is empty!"), out);
        assertTrue(out.endsWith("BungeeBanIP Disabled!"), out);
        assertEquals("Messages:\n  banMessage: §cYour IP was banned!\n  noPerms: You don't have perms to do this!\n"
                + "  blockedIpPingMessage: true\nBannedIps: []\n", config());
    }

    @Test
    void banIpIsSavedAndRefusesLogins() throws Exception {
        // The bare banip checks the usage reply, and the repeated address checks that a duplicate
        // is refused.
        String out = run("banip", "banip 127.0.0.9", "banip 127.0.0.9");
        assertTrue(out.contains("Usage: /banip <Player/IP>"), out);
        assertTrue(out.contains("IP 127.0.0.9 banned!"), out);
        assertTrue(out.contains("This IP is already banned!"), out);
        assertTrue(config().contains("- 127.0.0.9\n"));
        // The second run starts from the saved config, so the ban outlasts a restart; the host
        // strips colour codes before printing the reason.
        assertTrue(run("join bob 127.0.0.9").contains("bob was refused: Your IP was banned!"));
    }

    @Test
    void banPlayerKicksAndSavesTheirIp() throws Exception {
        // alice joins before she is banned by name, so her address must be looked up and she is
        // kicked; carol never joined and gets the offline reply.
        String out = run("join alice 127.0.0.7", "banip alice", "banip carol");
        assertTrue(out.contains("Banned IP of player alice (127.0.0.7)\nalice was kicked: Your IP was banned!"), out);
        assertTrue(out.contains("This player is offline!"), out);
        assertTrue(config().contains("- 127.0.0.7\n"));
    }

    @Test
    void unbanIpRemovesAndReportsUnknownIps() throws Exception {
        String out = run("banip 127.0.0.9", "unbanip 127.0.0.9", "join bob 127.0.0.9", "unbanip 127.0.0.9", "unbanip");
        assertTrue(out.contains("IP 127.0.0.9 unbanned!"), out);
        assertTrue(out.contains("bob joined from 127.0.0.9"), out);
        assertTrue(out.contains("IP 127.0.0.9 not banned!"), out);
        assertTrue(out.contains("Usage: /unbanip <IP>"), out);
        assertFalse(config().contains("127.0.0.9"));
    }

    @Test
    void reloadRereadsEditedConfig() throws Exception {
        Process host = start();
        // Drains output until plug-ins are enabled, so the default config exists before it is
        // overwritten below.
        while (!host.inputReader().readLine().contains("Enabled plugin")) { }
        // The edited file uses an & colour code, new noPerms text, ping logging turned off and one
        // banned address.
        Files.writeString(dir.resolve("plugins/BungeeBanIP/config.yml"), "Messages:\n  banMessage: '&eGo away'\n"
                + "  noPerms: Ask an admin\n  blockedIpPingMessage: false\nBannedIps:\n- 127.0.0.8\n");
        // ipreload goes first so the later join, ping and chat see the edited values.
        String out = finish(host, "ipreload", "join eve 127.0.0.8", "ping 127.0.0.8", "join dave 127.0.0.3", "chat dave /baniplist");
        assertTrue(out.contains("[BungeeBanIP] Plugin reloaded in "), out);
        assertTrue(out.contains("eve was refused: Go away"), out);
        assertTrue(out.contains("Ping reply to 127.0.0.8: BungeeCord 1.21, no player data"), out);
        // With blockedIpPingMessage false, the banned address still gets no player data, but the
        // ping is not logged.
        assertFalse(out.contains("Blocked IP ping"), out);
        assertTrue(out.contains("[dave] [BungeeBanIP] Ask an admin"), out);
    }

    @Test
    void pingFromBannedIpHidesPlayersAndIsLogged() throws Exception {
        String out = run("banip 127.0.0.9", "join alice 127.0.0.7", "ping 127.0.0.9", "ping 127.0.0.20");
        assertTrue(out.contains("[INFO] [BungeeBanIP] Blocked IP ping bungee (127.0.0.9)\nPing reply to 127.0.0.9: "
                + "BungeeCord 1.21, no player data, A BungeeCord proxy\n"), out);
        // The unbanned address sees alice counted: 1 online of the host's 500 slots.
        assertTrue(out.contains("Ping reply to 127.0.0.20: BungeeCord 1.21, players 1/500, A BungeeCord proxy\n"), out);
    }

    @Test
    void commandsNeedPermission() throws Exception {
        String out = run("join dave 127.0.0.3", "chat dave /banip 127.0.0.5", "chat dave /unbanip 192.168.0.1",
                "chat dave /baniplist", "chat dave /ipreload");
        // Splitting with limit -1 keeps a trailing empty piece when the match is at the very end,
        // so the number of pieces minus one counts every refusal: four, one per command.
        assertEquals(4, out.split("\\[dave] \\[BungeeBanIP] You don't have perms to do this!", -1).length - 1, out);
        assertFalse(config().contains("127.0.0.5"));
    }
}
