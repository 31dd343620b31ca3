/*
 * Runs the plugin inside the stub server: each run pipes a script of commands into Server.main and
 * returns all printed text, ending with every player's position after disable. The config file is
 * deleted before each test, so a test's first run writes the defaults and later runs read the
 * saved values.
 */
package tk.calrovel.afk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AFKTest {
    private static final Path CONFIG = Path.of("plugins/AFK/config.yml");
    private static final String SPAWN = "jo world 0.0 64.0 0.0\n", HOME = "jo world 1.0 64.0 1.0\n";

    @BeforeEach
    void removeConfig() throws IOException {
        Files.deleteIfExists(CONFIG);
    }

    private static String run(String lines) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
        System.setOut(new PrintStream(printed));
        Server.main(new String[0]);
        return printed.toString();
    }

    @Test
    void enableWritesTheDefaults() throws Exception {
        run("");
        assertEquals("afk:\n  x: 0\n  y: 64\n  z: 0\n  world: world\n", Files.readString(CONFIG));
    }

    @Test
    void setafkSavesTheBlockOfAnOpOnly() throws Exception {
        assertEquals("jo: §cYou do not have permission to run this command!\nconsole: §cYou must be a player to run this command!\n"
                + "jo: §aYou have set the AFK point!\njo world 5.7 70.0 -3.2\n",
                run("join jo\nrun jo setafk\nrun console setafk\nop jo\nmove jo 5.7 70 -3.2\nrun jo setafk"));
        // Block coordinates are floored, so 5.7 becomes 5 and -3.2 becomes -4.
        assertEquals("afk:\n  x: 5\n  y: 70\n  z: -4\n  world: world\n", Files.readString(CONFIG));
    }

    @Test
    void idleGoesToThePointSetBeforeARestartAndBackOnDisable() throws Exception {
        run("join al\nop al\nmove al 1 64 1\nrun al setafk");
        // Run one saves the point at 1 64 1; jo stays at spawn through 299 idle seconds, reaches
        // the point at 300, and returns on disable.
        assertEquals(SPAWN + HOME + SPAWN, run("join jo\nwait 299\nwhere jo\nwait 1\nwhere jo"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"wait 9\nmove jo 1 64 1\nwait 299\nwhere jo\nwait 1\nmove jo 2 64 2",
        "move jo 1 64 1\nwait 9\nchat jo hi\nwait 299\nwhere jo\nwait 1\nchat jo hi"})
    void activityRestartsTheCountAndEndsAFK(String lines) throws Exception {
        // Activity at second 9 restarts the count, so jo is home 299 seconds later, at the default
        // point one second on, and home again after the next move or chat.
        assertEquals(HOME + HOME + SPAWN + HOME, run("join jo\n" + lines + "\nwait 299\nwhere jo\nwait 1\nwhere jo"));
    }

    @Test
    void quitReturnsAnAFKPlayerAndDropsACountingOne() throws Exception {
        assertEquals(HOME + HOME + HOME, run("join jo\nmove jo 1 64 1\nwait 300\nquit jo\nwhere jo\njoin jo\nquit jo\nwait 300\nwhere jo"));
    }

    @Test
    void hitsOnAFKPlayersAreCancelled() throws Exception {
        // Both players idle into AFK; al's move ends only al's AFK, so al's hit on jo is cancelled
        // and reported to al, while jo's hit lands.
        assertEquals("al: §cThat player is AFK!\nhit cancelled\nhit landed\nal world 0.0 64.0 0.0\n" + SPAWN,
                run("join al\njoin jo\nwait 300\nmove al 0 64 0\nhit al jo\nhit jo al"));
    }
}
