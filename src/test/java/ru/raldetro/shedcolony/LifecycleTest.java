/*
 * Checks start-up and shutdown. Constructing the mod puts the command tree on the game event bus.
 * A server start restores the ownership and seen-id files, tags the marked viewers and writes a
 * config template with an empty token while the link stays off. A linked start greets the backend,
 * and stopping the server stops the link. The last two tests call ShedSeen and ShedOwnership
 * directly on a temporary config folder to pin their file handling: lines are trimmed or skipped,
 * writes only append and never repeat an entry, and a reload forgets whatever the file no longer
 * holds.
 */
package ru.raldetro.shedcolony;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class LifecycleTest {
    @TempDir
    Path dir;

    @Test
    void constructedModListensOnTheGameBus() {
        // Only the constructor runs here, with no server; the test posts the command-registration
        // event itself.
        ShedColony mod = new ShedColony(BusBuilder.builder().build(), new ModContainer());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Unregistering keeps this instance from answering events posted by later tests.
        NeoForge.EVENT_BUS.unregister(mod);
        // The tree is there: without a player, list gets as far as asking for one.
        var e = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("shedcolony list", new CommandSourceStack(null, 0, s -> {})));
        // The failure is about the missing player, so the command tree was found and list began to
        // run.
        assertTrue(e.getMessage().contains("player is required"), e.getMessage());
    }

    @Test
    void serverStartedRestoresStateTagsViewersAndWritesTheTemplate() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Colony 1, citizen 3 (Cora) is marked as a viewer before start, and the list below must
        // show her with the tag.
        Files.writeString(dir.resolve("config/shedcolony-ownership.txt"), "1:3\n");
        Files.writeString(dir.resolve("config/shedcolony-seen.txt"), "done-before\n");
        try (Harness h = new Harness(dir, false)) {
            assertTrue(h.run("shedcolony list").contains("  #3 [MCLink] Cora — unemployed  (STR1 DEX1 INT1)"));
            assertTrue(ShedSeen.contains("done-before"));
            // No shedcolony.json existed before start, so the template is written with an empty
            // token and the link is not started.
            assertFalse(ShedNet.isRunning(), "first run: the link stays off");
            assertTrue(Files.readString(dir.resolve("config/shedcolony.json")).contains("\"module_token\": \"\""));
        }
    }

    @Test
    void linkSaysHelloOnStartAndStopsWithTheServer() throws Exception {
        Harness h = new Harness(dir, true);
        try {
            // Waits until the backend has received a hello line starting with the connector
            // version.
            h.tickUntil(Harness.counts("hello {\"connector_version\":\"0.1.0\"", 1));
            assertTrue(ShedNet.isRunning());
        } finally {
            h.close();
        }
        // Checked after close, so stopping the server also stops the link.
        assertFalse(ShedNet.isRunning());
    }

    @Test
    void seenIdsAreAppendOnlyReloadedFromTheFileAndNeverEmpty() throws Exception {
        // Points FMLPaths.CONFIGDIR inside the temporary directory, so the files below land there.
        FMLPaths.setGameDir(dir);
        Path file = FMLPaths.CONFIGDIR.get().resolve("shedcolony-seen.txt");
        // A blank line and padding spaces: loading skips the blank line and trims "  b  " to b.
        Files.writeString(file, "a\n\n  b  \n");
        ShedSeen.load();
        assertTrue(ShedSeen.contains("a") && ShedSeen.contains("b"));
        // The empty id is never stored, the second "c" adds nothing, and "a" is already known, so
        // only one new line is written.
        ShedSeen.record("");
        ShedSeen.record("c");
        ShedSeen.record("c");
        ShedSeen.record("a");
        assertFalse(ShedSeen.contains(""));
        // The file's earlier lines stay as they were, untrimmed; only "c" is appended.
        assertEquals(List.of("a", "", "  b  ", "c"), Files.readAllLines(file));
        // The file is rewritten behind the class's back, and load clears the set first, so "a" is
        // forgotten.
        Files.writeString(file, "z\n");
        ShedSeen.load();
        assertFalse(ShedSeen.contains("a"), "load forgets ids the file no longer holds");
        assertTrue(ShedSeen.contains("z"));
    }

    @Test
    void ownershipSkipsBadLinesAppendsNewPairsOnceAndKeepsColoniesApart() throws Exception {
        FMLPaths.setGameDir(dir);
        Path file = FMLPaths.CONFIGDIR.get().resolve("shedcolony-ownership.txt");
        // "nonsense", ":5" and "3:x" do not parse and are skipped, while "2:-1" is a valid pair
        // with a negative citizen id.
        Files.writeString(file, "1:2\nnonsense\n:5\n3:x\n2:-1\n");
        ShedOwnership.load();
        assertTrue(ShedOwnership.isViewer(1, 2) && ShedOwnership.isViewer(2, -1));
        // (2, 1) is not confused with (1, 2): a citizen id counts only within its own colony.
        assertFalse(ShedOwnership.isViewer(1, -1) || ShedOwnership.isViewer(0, 5) || ShedOwnership.isViewer(2, 1));
        ShedOwnership.markViewer(1, 2);
        ShedOwnership.markViewer(4, 5);
        ShedOwnership.markViewer(4, 5);
        // Re-marking 1:2 and marking 4:5 a second time write nothing; only the first 4:5 is
        // appended.
        assertEquals(List.of("1:2", "nonsense", ":5", "3:x", "2:-1", "4:5"), Files.readAllLines(file));
        Files.delete(file);
        // After the file is deleted, a reload leaves no marks at all.
        ShedOwnership.load();
        assertFalse(ShedOwnership.isViewer(4, 5));
    }
}
