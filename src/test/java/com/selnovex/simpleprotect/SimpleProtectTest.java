/*
 * Runs host.ExampleHost as a separate Java process inside a fresh temporary folder, writes a
 * script of commands to its input and reads everything it prints. Each test then checks that
 * expected message fragments appear in order, and some also inspect the files the mod left under
 * config/simpleprotect. A second run in the same folder sees the first run's files, which is how
 * restarts and reused configs are tested. JUnit builds a new instance for each test, so each test
 * gets its own folder.
 */
package com.selnovex.simpleprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The mod as a server runs it, driven through the example host in a JVM of its own, since the loaders' events are static. */
class SimpleProtectTest {
    private final Path dir;
    private final Path config;

    SimpleProtectTest() throws Exception {
        // The folder is relative to the test's working folder; the host runs inside it, so the
        // mod's relative config path lands here.
        dir = Files.createTempDirectory(Path.of(""), "host");
        config = dir.resolve("config/simpleprotect");
    }

    private String run(String loader, String... lines) throws Exception {
        // The host uses the same java binary and class path as the test, so it sees the mod and
        // test classes; its error output is discarded.
        Process host = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "host.ExampleHost", loader)
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the stream ends the host's input once the whole script is written.
        try (var in = host.getOutputStream()) {
            in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        // Output is read to its end before waiting, so a full pipe cannot stall the host.
        String out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        host.waitFor();
        return out;
    }

    /**
     * Each fragment must occur after the end of the previous match, so a repeated fragment such as
     * break: refused needs that many occurrences; fragments need not be whole lines.
     */
    private static void assertInOrder(String out, String... expected) {
        int at = 0;
        for (String line : expected) {
            int found = out.indexOf(line, at);
            assertTrue(found >= 0, "missing \"" + line + "\" in:\n" + out.substring(at));
            at = found + line.length();
        }
    }

    private void writeConfig(String json) throws Exception {
        Files.createDirectories(config);
        Files.writeString(config.resolve("config.json"), json);
    }

    @Test
    void bothLoadersGuardTheLandAlike() throws Exception {
        // Alice's block goes to 0, 64, 0; the point 90, 64, 90 lies beyond the radius of 30 that
        // the messages report, so Bob's bucket and break pass there.
        String[] lines = {"join Alice", "join Bob", "hold Alice emerald_block", "use Alice 0 63 0 up",
            "move Bob 5 64 5", "break Bob 1 64 1", "use Bob 1 64 1 up", "hold Bob bucket", "bucket Bob 2 64 2",
            "bucket Bob 90 64 90", "move cow 3 64 3", "attack Bob cow", "interact Bob cow", "break Bob 90 64 90",
            "cmd Alice sprotection add Bob", "attack Bob cow", "break Bob 0 64 0", "break Alice 0 64 0", "tick",
            "break Bob 1 64 1"};
        String fabric = run("fabric", lines);
        assertTrue(Files.exists(config.resolve("config.json")));
        assertInOrder(fabric, "to Alice: [SimpleProtect] This land is now protected, 30 blocks around 0, 64, 0.", "use: PASS",
            "to Bob: [SimpleProtect] You cannot break", "break: refused", "You cannot use blocks", "use: FAIL",
            "You cannot use buckets", "bucket: FAIL", "bucket: PASS", "You cannot interact", "attack: FAIL",
            "damage: blocked", "interact: FAIL", "break: broken", "Added Bob", "attack: PASS", "damage: dealt",
            "Only the owner can break", "break: refused", "break: broken", "to Alice: [SimpleProtect] Removed the protection",
            "break: broken");
        // With the saved protection gone, the second loader starts with no protections, as the
        // first did, so its output must match exactly.
        Files.delete(config.resolve("protections.json"));
        assertEquals(fabric, run("neoforge", lines));
    }

    @Test
    void placementRefusesOverlapLimitAndCrowding() throws Exception {
        // Only two blocks are allowed per player, so Alice's third attempt hits the limit.
        writeConfig("{\"SimpleProtect_MaxProtectionsPerPlayer\": 2}");
        String out = run("fabric", "join Alice", "join Bob", "hold Alice emerald_block", "hold Bob emerald_block",
            "use Alice 0 63 0 up", "use Alice 14 63 0 up", "use Alice 40 63 0 up", "use Bob 100 63 0 up",
            "use Alice 200 63 0 up", "use Bob 101 63 0 up", "move Alice 0 64 0", "cmd Alice sprotection info",
            "move Alice 101 64 0", "cmd Alice sprotection info");
        // Alice at 14 is refused (within 15 − 1 of 0), and 40 passes. Bob at 100 overlaps her
        // block at 40 (60 within 2 × 30), Alice at 200 hits the limit, and Bob at 101 passes at a
        // distance of 61. Her blocks at 0 and 40 form one group of two.
        assertInOrder(out, "use: PASS", "at least 15 blocks", "use: FAIL", "use: PASS", "would overlap", "use: FAIL",
            "most protection blocks allowed (2)", "use: FAIL", "use: PASS", "Alice's protection (2 protection block(s))",
            "Bob's protection (1 protection block(s))");
        // The config written with a single key comes back filled out with the others.
        assertTrue(Files.readString(config.resolve("config.json")).contains("SimpleProtect_ProtectFromFluids"));
    }

    @Test
    void commandsManageAllowedPlayersAndAdminsOverride() throws Exception {
        // Alice joins as an operator, so listing another player and bypass work for her, while
        // Bob's list Alice is expected to answer Unknown.
        String out = run("fabric", "join Alice op", "join Bob", "join Carol", "hold Bob emerald_block",
            "use Bob 0 63 0 up", "move Bob 0 64 0", "suggest Bob sprotection ", "suggest Bob sprotection add C",
            "cmd Bob sprotection add carol", "cmd Bob sprotection info", "suggest Bob sprotection remove ",
            "cmd Bob sprotection remove CAROL", "cmd Bob sprotection remove Carol", "cmd Bob sprotection list Alice",
            "cmd Alice sprotection list Bob", "move Alice 0 64 0", "break Alice 1 64 1", "cmd Alice sprotection bypass",
            "break Alice 1 64 1", "leave Alice", "join Alice op", "break Alice 1 64 1", "cmd Alice sprotection delete",
            "cmd Bob sprotection list", "cmd console sprotection info");
        // Removing CAROL matches Carol regardless of case, and the second removal finds nobody.
        // Leaving ends bypass, so the break after rejoining is refused again.
        assertInOrder(out, "suggest: [add, remove, info, list]", "suggest: [Carol]", "Added Carol", "to Carol: [SimpleProtect] You have been added",
            "Allowed players: Carol", "suggest: [Carol]", "Removed Carol", "Carol was not in", "cmd: Unknown", "Bob's protection blocks (1):",
            "- 0, 64, 0 in minecraft:overworld", "break: refused", "bypass is on", "break: broken", "break: refused",
            "Deleted Bob's protection", "Bob has no protections.", "cmd: 0");
    }

    @Test
    void protectionsAndNamesSurviveARestart() throws Exception {
        // Bob leaves before the restart, so the second run can find him only through the saved
        // names.
        run("neoforge", "join Alice", "join Bob", "leave Bob", "hold Alice emerald_block", "use Alice 0 63 0 up");
        // The lower-case bob still matches the stored name.
        String out = run("neoforge", "join Alice", "move Alice 0 64 0", "cmd Alice sprotection add bob",
            "join Bob", "break Bob 1 64 1");
        assertInOrder(out, "Added Bob to this protection.", "break: broken");
    }

    @Test
    void badConfigValuesAreClampedAndUnknownBlocksFallBack() throws Exception {
        // A radius of −5 ends up as 1, and air is not taken as the block, so emerald_block still
        // places a protection.
        writeConfig("{\"SimpleProtect_Radius\": -5, \"SimpleProtect_Block\": \"minecraft:air\"}");
        assertInOrder(run("fabric", "join Alice", "hold Alice emerald_block", "use Alice 0 63 0 up"),
            "protected, 1 blocks around 0, 64, 0.");
        // Unparseable JSON gives the default radius of 30, and the file is not rewritten.
        writeConfig("{ broken");
        assertInOrder(run("fabric", "join Alice", "hold Alice emerald_block", "use Alice 100 63 0 up"),
            "protected, 30 blocks around 100, 64, 0.");
        assertEquals("{ broken", Files.readString(config.resolve("config.json")));
    }

    @Test
    void anUnreadableProtectionsFileIsLeftAsItIs() throws Exception {
        Files.createDirectories(config);
        // Cut-off JSON makes the protections load fail, so the mod stays uninitialized.
        Files.writeString(config.resolve("protections.json"), "[{");
        String out = run("neoforge", "join Alice", "hold Alice emerald_block", "use Alice 0 63 0 up",
            "cmd Alice sprotection list");
        assertInOrder(out, "Mod has not initialized.", "use: FAIL", "Mod has not initialized.", "cmd: 0");
        // Nothing is saved over a file that failed to load.
        assertEquals("[{", Files.readString(config.resolve("protections.json")));
    }
}
