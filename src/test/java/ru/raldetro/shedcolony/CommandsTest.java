/*
 * Drives each /shedcolony subcommand (spawn, list, job, xp, requests, fulfill, home) through
 * Harness.run and compares the exact lines the console printed. A fresh Harness is built before
 * each test and closed after it, over a new temporary game directory holding the example world
 * with no backend link, so files such as the ownership list start empty every time. Tests that
 * need another world close the harness and build a new one over the same directory from an edited
 * copy of Harness.world(). The world's citizens are Ada, Bram and Cora with ids 1 to 3, and a
 * spawned viewer takes the next id.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The /shedcolony commands, typed at the stand-in server by the player standing in Shedvale. */
class CommandsTest {
    /**
     * JUnit hands each test its own empty directory, used as the game directory, so config files
     * written by one test never reach another.
     */
    @TempDir
    Path dir;
    Harness h;

    @BeforeEach
    void start() throws Exception {
        // false means no backend link, so no shedcolony.json is written and only console commands
        // reach the colony.
        h = new Harness(dir, false);
    }

    @AfterEach
    void stop() {
        h.close();
    }

    /**
     * Passes only when the command printed exactly one line equal to expected; an extra or missing
     * line fails as well.
     */
    private void assertReply(String expected, String command) {
        assertEquals(List.of(expected), h.run(command));
    }

    @Test
    void spawnAddsATaggedViewerColonist() throws Exception {
        // The command is given with a leading slash here, and the test expects it to work like the
        // bare form used in the other tests.
        assertReply("[shedcolony] spawned 'Zed' in 'Shedvale'", "/shedcolony spawn Zed");
        // The new citizen gets id 4, after the world's three, and carries the [MCLink] tag with
        // the starting skills 1/1/1.
        assertTrue(h.run("shedcolony list").contains("  #4 [MCLink] Zed — unemployed  (STR1 DEX1 INT1)"));
        // Spawning records the pair "colony:citizen", here colony 1 and citizen 4, as one line of
        // the ownership file.
        assertEquals(List.of("1:4"), Files.readAllLines(dir.resolve("config/shedcolony-ownership.txt")));
    }

    @Test
    void listShowsJobsAndSkills() {
        // A header with the citizen count comes first, then one line per citizen in id order, with
        // the job or "unemployed" and the three skills.
        assertEquals(List.of("[shedcolony] 'Shedvale' — 3 citizens:", "  #1 Ada — knight  (STR8 DEX4 INT2)",
                "  #2 Bram — builder  (STR3 DEX6 INT5)", "  #3 Cora — unemployed  (STR1 DEX1 INT1)"), h.run("shedcolony list"));
    }

    @Test
    void jobHiresIntoAFreeSlot() {
        // The bare job name "builder" comes back as its namespaced id minecolonies:builder.
        assertReply("[shedcolony] hired Cora as minecolonies:builder", "shedcolony job Cora builder");
        assertTrue(h.run("shedcolony list").contains("  #3 Cora — builder  (STR1 DEX1 INT1)"));
    }

    @Test
    void xpReportsTheNewLevelAndRefusesBadInput() {
        // The skill name is matched whatever its case: upper-case STRENGTH works here and
        // lower-case works below. Ada's 250 xp take her strength from level 8 to 10.
        assertReply("[shedcolony] +250 Strength xp to Ada (now level 10)", "shedcolony xp Ada STRENGTH 250");
        // The amount is checked as well: 0 is refused for being less than 1.
        assertTrue(h.run("shedcolony xp Ada strength 0").get(0).contains("less than 1"));
        assertTrue(h.run("shedcolony xp Ada luck 5").get(0).startsWith("[shedcolony] unknown skill 'luck'"));
    }

    @Test
    void requestsListsAllOrOneCitizens() {
        // Each open request gets its own line of count and item name, and the total comes last
        // rather than first.
        assertEquals(List.of("  Ada: 16 Oak Log", "  Bram: 96 Cobblestone", "  Bram: 4 Bread", "[shedcolony] 3 open request(s)"),
                h.run("shedcolony requests"));
        assertEquals(List.of("  Bram: 96 Cobblestone", "  Bram: 4 Bread", "[shedcolony] 2 open request(s) for Bram"),
                h.run("shedcolony requests Bram"));
    }

    @Test
    void fulfillDeliversAndClosesTheFirstRequest() {
        assertReply("[shedcolony] fulfill OK x16 for Ada: 16 Oak Log", "shedcolony fulfill Ada");
        assertReply("[shedcolony] no open requests for Ada", "shedcolony requests Ada");
    }

    @Test
    void fulfillDeliversWhatFitsThenRefusesAFullInventory() {
        // Bram has one inventory slot and asks for 96 cobblestone first.
        assertReply("[shedcolony] fulfill OK x64 for Bram: 96 Cobblestone", "shedcolony fulfill Bram");
        // Only 64 of the 96 cobblestone went in, yet that request is gone and the bread request is
        // now first.
        assertEquals(List.of("  Bram: 4 Bread", "[shedcolony] 1 open request(s) for Bram"), h.run("shedcolony requests Bram"));
        // The single slot now holds the 64 cobblestone, so the bread has nowhere to go and fulfil
        // is refused.
        assertReply("[shedcolony] Bram's inventory is full", "shedcolony fulfill Bram");
    }

    @Test
    void homeHousesTheCitizenInAFullHouseByEvictingAnNpc() {
        // Cora has no home, and the expected reply shows that the house she gets was full and its
        // NPC occupant Ada was moved out.
        assertReply("[shedcolony] housed Cora (evicted NPC Ada)", "shedcolony home Cora");
    }

    @Test
    void jobEvictsOnlyUnprotectedOccupantsAndNamesMissingHuts() {
        // Zed is spawned as a viewer, so he may push Ada, an NPC, out of the only knight slot.
        h.run("shedcolony spawn Zed");
        assertReply("[shedcolony] hired [MCLink] Zed as minecolonies:knight (evicted NPC Ada)", "shedcolony job Zed knight");
        // Bram, an NPC, is refused because the knight slot is now held by a viewer, and the next
        // line checks that his builder job is kept.
        assertReply("[shedcolony] all minecolonies:knight huts are full of other viewers' colonists", "shedcolony job Bram knight");
        assertTrue(h.run("shedcolony list").contains("  #2 Bram — builder  (STR3 DEX6 INT5)"));
        // A farmer hut exists but is not built, which gets its own reply, unlike the fisherman,
        // which has no hut at all.
        assertReply("[shedcolony] the minecolonies:farmer hut isn't built yet — build it first", "shedcolony job Cora farmer");
        assertReply("[shedcolony] no minecolonies:fisherman work hut in 'Shedvale'", "shedcolony job Cora fisherman");
    }

    @Test
    void homeNeverEvictsViewers() {
        h.run("shedcolony spawn Zed");
        h.run("shedcolony spawn Yan");
        // Each viewer displaces one NPC: Zed takes Ada's bed and Yan takes Bram's.
        assertReply("[shedcolony] housed [MCLink] Zed (evicted NPC Ada)", "shedcolony home Zed");
        assertReply("[shedcolony] housed [MCLink] Yan (evicted NPC Bram)", "shedcolony home Yan");
        // Every bed is now a viewer's, so Cora, who is no viewer, finds none to take.
        assertReply("[shedcolony] all houses are full of other viewers' colonists", "shedcolony home Cora");
    }

    @Test
    void onlyAnOperatorChangesTheColony() throws Exception {
        // The default harness is stopped, then rebuilt over the same directory on a copy of the
        // world whose player has permission level 0.
        h.close();
        JsonObject world = Harness.world();
        world.addProperty("permission_level", 0);
        h = new Harness(dir, world, false);
        List<String> before = h.run("shedcolony list");
        assertEquals("[shedcolony] 'Shedvale' — 3 citizens:", before.get(0));
        // For a player below operator level the changing subcommands must not exist at all, so
        // each reply starts with "Unknown"; list still answers.
        for (String command : new String[] { "spawn Zed", "job Cora builder", "xp Ada strength 5", "fulfill Ada", "home Cora" })
            assertTrue(h.run("shedcolony " + command).get(0).startsWith("Unknown"), command);
        // None of the refused commands changed the colony.
        assertEquals(before, h.run("shedcolony list"));
    }

    @Test
    void commandsNeedAColonyUnderThePlayerAndAKnownName() throws Exception {
        // A name that matches no citizen is answered before anything is done.
        assertReply("[shedcolony] no citizen named 'Nobody'", "shedcolony fulfill Nobody");
        h.close();
        JsonObject world = Harness.world();
        JsonArray outside = new JsonArray();
        // In this world the coordinates 500, 64, 500 lie outside every colony, as the expected
        // reply shows.
        for (int c : new int[] { 500, 64, 500 }) outside.add(c);
        world.add("player", outside);
        h = new Harness(dir, world, false);
        assertReply("[shedcolony] you are not standing inside a colony", "shedcolony spawn Zed");
    }
}
