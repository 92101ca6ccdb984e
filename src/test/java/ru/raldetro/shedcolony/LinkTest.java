/*
 * Runs the mod linked to a backend on a free loopback port and drives it with actions queued
 * there, checking the acks, events and chat lines that the backend and console record. Each test
 * builds a linked Harness over its own temporary directory, and the server's ticks run the actions
 * fetched from the backend; the backend records each answer as "ack <id> success=<bool>", followed
 * by an error code when the action fails. The tests cover every action type, which check's error
 * code is reported, action ids that run once across a restart, the 100-tick report schedule,
 * capacity counting, the limit of actions per tick, re-sending of a critical event, and how viewer
 * colonists are kept from eviction.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBackend;

import static org.junit.jupiter.api.Assertions.*;

/** The backend link: the stand-in server linked to the stand-in backend on a free loopback port. */
class LinkTest {
    @TempDir
    Path dir;

    /** Queues each {action, expected ack} pair and checks that every action got its ack. */
    private static List<String> expectAcks(Harness h, String[][] cases) throws InterruptedException {
        for (String[] c : cases) h.send(c[0]);
        List<String> seen = h.tickUntil(Harness.counts("ack ", cases.length));
        for (String[] c : cases) assertTrue(seen.contains(c[1]), c[1] + " not in " + seen);
        return seen;
    }

    @Test
    void everyActionTypeRunsAndIsAcked() throws Exception {
        try (Harness h = new Harness(dir, true)) {
            // The actions are queued in this order on one world, so later ones build on earlier
            // ones: action 1 spawns Zed as citizen 4, whom actions 2 to 4 and 19 use. Repeating
            // colony.spawn_visitor (22, 23) or the same supply (25, 26) is expected to fail the
            // second time with op_failed, and an unknown type gives unknown_action.
            List<String> seen = expectAcks(h, new String[][] {
                { "{\"action_id\":\"1\",\"type\":\"colonist.spawn\",\"data\":{\"viewer_id\":\"v42\",\"name\":\"Zed\"}}", "ack 1 success=true" },
                { "{\"action_id\":\"2\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":4,\"job\":\"knight\"}}", "ack 2 success=true" },
                { "{\"action_id\":\"3\",\"type\":\"colonist.assign_home\",\"data\":{\"citizen_id\":4}}", "ack 3 success=true" },
                { "{\"action_id\":\"4\",\"type\":\"colonist.add_xp\",\"data\":{\"citizen_id\":4,\"skill\":\"strength\",\"amount\":150}}", "ack 4 success=true" },
                { "{\"action_id\":\"5\",\"type\":\"colonist.fulfill_request\",\"data\":{\"citizen_id\":2,\"request_id\":\"req-3\"}}", "ack 5 success=true" },
                { "{\"action_id\":\"6\",\"type\":\"colonist.set_name\",\"data\":{\"citizen_id\":3,\"name\":\"Corina\"}}", "ack 6 success=true" },
                { "{\"action_id\":\"7\",\"type\":\"colonist.feed\",\"data\":{\"citizen_id\":1}}", "ack 7 success=true" },
                { "{\"action_id\":\"8\",\"type\":\"colonist.cure_disease\",\"data\":{\"citizen_id\":1}}", "ack 8 success=true" },
                { "{\"action_id\":\"9\",\"type\":\"colonist.heal\",\"data\":{\"citizen_id\":1}}", "ack 9 success=true" },
                { "{\"action_id\":\"10\",\"type\":\"colonist.heal\",\"data\":{\"citizen_id\":2}}", "ack 10 success=false error=op_failed" },
                { "{\"action_id\":\"11\",\"type\":\"colonist.clear_mourn\",\"data\":{\"citizen_id\":2}}", "ack 11 success=true" },
                { "{\"action_id\":\"12\",\"type\":\"colonist.give_item\",\"data\":{\"citizen_id\":1,\"item\":\"bread\"}}", "ack 12 success=true" },
                { "{\"action_id\":\"13\",\"type\":\"colonist.give_item\",\"data\":{\"citizen_id\":1,\"item\":\"unobtainium\"}}", "ack 13 success=false error=op_failed" },
                { "{\"action_id\":\"14\",\"type\":\"colonist.set_gender\",\"data\":{\"citizen_id\":1}}", "ack 14 success=true" },
                { "{\"action_id\":\"15\",\"type\":\"colonist.teleport\",\"data\":{\"citizen_id\":3}}", "ack 15 success=true" },
                { "{\"action_id\":\"16\",\"type\":\"colonist.equip_leather\",\"data\":{\"citizen_id\":3}}", "ack 16 success=true" },
                { "{\"action_id\":\"17\",\"type\":\"colonist.equip_iron\",\"data\":{\"citizen_id\":3}}", "ack 17 success=true" },
                { "{\"action_id\":\"18\",\"type\":\"colonist.equip_diamond\",\"data\":{\"citizen_id\":2}}", "ack 18 success=false error=op_failed" },
                { "{\"action_id\":\"19\",\"type\":\"colonist.happiness_boost\",\"data\":{\"citizen_id\":4}}", "ack 19 success=true" },
                { "{\"action_id\":\"20\",\"type\":\"colony.spy_boost\"}", "ack 20 success=false error=op_failed" },
                { "{\"action_id\":\"21\",\"type\":\"colony.festival\"}", "ack 21 success=true" },
                { "{\"action_id\":\"22\",\"type\":\"colony.spawn_visitor\"}", "ack 22 success=true" },
                { "{\"action_id\":\"23\",\"type\":\"colony.spawn_visitor\"}", "ack 23 success=false error=op_failed" },
                { "{\"action_id\":\"24\",\"type\":\"colony.quest_unlock\"}", "ack 24 success=true" },
                { "{\"action_id\":\"25\",\"type\":\"colony.supply\",\"data\":{\"item\":\"torch\"}}", "ack 25 success=true" },
                { "{\"action_id\":\"26\",\"type\":\"colony.supply\",\"data\":{\"item\":\"torch\"}}", "ack 26 success=false error=op_failed" },
                { "{\"action_id\":\"27\",\"type\":\"colony.rain\"}", "ack 27 success=false error=unknown_action" },
            });
            // A spawn that carries a viewer_id reports player.linked with the new citizen and
            // colony ids as strings.
            assertTrue(seen.contains("event player.linked {\"viewer_id\":\"v42\",\"citizen_id\":\"4\",\"colony_id\":\"1\"}"), seen.toString());
            // The feed action announces in chat that Ada has eaten.
            assertTrue(h.console.contains("[chat] \uD83C\uDF56 Ada сытно поел"));
            // Zed ends up as a knight, and his 150 strength xp take him from level 1 to 2.
            assertTrue(h.run("shedcolony list").contains("  #4 [MCLink] Zed — knight  (STR2 DEX1 INT1)"));
            // Festival and the personal boost share one modifier id, so Zed's happiness is 5 + 2.
            h.tickUntil(seen2 -> seen2.stream().anyMatch(s -> s.startsWith("event colonist.state {\"citizen_id\":\"4\"")
                    && s.contains("\"happiness\":7.0") && s.contains("\"has_home\":true")));
        }
    }

    /**
     * Each case breaks exactly one check, so the error code shows which check runs first.
     */
    @Test
    void failuresComeBackAsTheCodeOfTheFirstCheckThatFails() throws Exception {
        try (Harness h = new Harness(dir, true)) {
            // A missing citizen is reported before a missing job (a), and a missing job before a
            // bad job name (b, c). An empty skill is caught before the amount (d), but the amount
            // is checked before a non-empty unknown skill (e, f). An object where the item name
            // belongs makes Gson's getAsString throw, and the exception's simple name becomes the
            // code (h); a non-numeric citizen id counts as no citizen (i).
            expectAcks(h, new String[][] {
                { "{\"action_id\":\"a\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":99}}", "ack a success=false error=no_citizen" },
                { "{\"action_id\":\"b\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":1}}", "ack b success=false error=no_job" },
                { "{\"action_id\":\"c\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":1,\"job\":\"Bad Job\"}}", "ack c success=false error=bad_job" },
                { "{\"action_id\":\"d\",\"type\":\"colonist.add_xp\",\"data\":{\"citizen_id\":1,\"skill\":\"\",\"amount\":0}}", "ack d success=false error=unknown_skill" },
                { "{\"action_id\":\"e\",\"type\":\"colonist.add_xp\",\"data\":{\"citizen_id\":1,\"skill\":\"luck\",\"amount\":0}}", "ack e success=false error=bad_amount" },
                { "{\"action_id\":\"f\",\"type\":\"colonist.add_xp\",\"data\":{\"citizen_id\":1,\"skill\":\"luck\",\"amount\":5}}", "ack f success=false error=unknown_skill" },
                { "{\"action_id\":\"g\",\"type\":\"colonist.spawn\",\"data\":{}}", "ack g success=false error=no_name" },
                { "{\"action_id\":\"h\",\"type\":\"colonist.give_item\",\"data\":{\"citizen_id\":1,\"item\":{}}}", "ack h success=false error=UnsupportedOperationException" },
                { "{\"action_id\":\"i\",\"type\":\"colonist.feed\",\"data\":{\"citizen_id\":\"x\"}}", "ack i success=false error=no_citizen" },
            });
        }
    }

    @Test
    void anActionIdThatSucceededRunsOnceAlsoAfterARestartButNoIdRunsEachTime() throws Exception {
        String spawn = "{\"action_id\":\"s1\",\"type\":\"colonist.spawn\",\"data\":{\"name\":\"Zed\"}}";
        String anonymous = "{\"type\":\"colonist.spawn\",\"data\":{\"name\":\"Anon\"}}";
        try (Harness h = new Harness(dir, true)) {
            // The id-carrying spawn is sent twice and the anonymous one twice.
            h.send(spawn, spawn, anonymous, anonymous);
            // s1 is acked successfully both times, yet there are only three player.linked events:
            // one for s1 and one for each anonymous spawn.
            h.tickUntil(Harness.counts("ack s1 success=true", 2).and(Harness.counts("event player.linked", 3)));
            // The list's header line is subtracted: 3 world citizens, plus Zed once and Anon
            // twice, make 6.
            assertEquals(6, h.run("shedcolony list").size() - 1);
        }
        // Same directory, so the seen-ids file written in the first run is reloaded, while the
        // world starts again with its three citizens.
        try (Harness h = new Harness(dir, true)) {
            h.send(spawn);
            // s1 is still acked as a success, but nothing is spawned.
            h.tickUntil(Harness.counts("ack s1 success=true", 1));
            assertEquals(3, h.run("shedcolony list").size() - 1, "the restarted world got no new citizen");
        }
    }

    @Test
    void reportsEvery100TicksWithOneSnapshotPerStart() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Cora is marked as a viewer, so her state is reported and she appears tagged in the
        // snapshot.
        Files.writeString(dir.resolve("config/shedcolony-ownership.txt"), "1:3\n");
        try (Harness h = new Harness(dir, true)) {
            // Tick by tick (giving each report time to arrive) up to the first report, then 99 ticks more.
            for (int i = 0; i < 100 && capacities(h) == 0; i++) {
                h.server.tick();
                for (int wait = 0; wait < 50 && capacities(h) == 0; wait++) Thread.sleep(1);
            }
            // 99 more ticks and a pause, so a report sent before the 100th tick after the first
            // would have arrived by now.
            for (int i = 0; i < 99; i++) h.server.tick();
            Thread.sleep(300);
            assertEquals(1, capacities(h), "the next report waits for the 100th tick");
            // Further ticks must bring a second capacity report and a second state report, while
            // the snapshot is still sent only once.
            List<String> seen = h.tickUntil(Harness.counts("event colony.capacity", 2).and(Harness.counts("event colonist.state", 2)));
            assertEquals(1, seen.stream().filter(s -> s.startsWith("event colony.snapshot")).count());
            assertTrue(seen.contains("event colony.snapshot {\"colonists\":[{\"id\":1,\"name\":\"Ada\"},"
                    + "{\"id\":2,\"name\":\"Bram\"},{\"id\":3,\"name\":\"[MCLink] Cora\"}]}"), seen.toString());
            // Every state event is about Cora, the only viewer, and none is about the NPCs.
            assertTrue(seen.stream().allMatch(s -> !s.startsWith("event colonist.state") || s.contains("\"name\":\"[MCLink] Cora\"")));
        }
    }

    private static long capacities(Harness h) {
        // A copy, because the backend thread may still be adding lines.
        return List.copyOf(h.backendOut).stream().filter(s -> s.startsWith("event colony.capacity")).count();
    }

    @Test
    void capacityCountsEmptySlotsOrElseNonViewerOccupants() throws Exception {
        // At the start the only knight slot belongs to Ada, an NPC, and still counts as free; both
        // beds count as free too.
        String full = "event colony.capacity {\"jobs\":[{\"job\":\"knight\",\"free\":1,\"total\":1},"
                + "{\"job\":\"builder\",\"free\":1,\"total\":2}],\"free_beds\":2,\"total_beds\":2}";
        // Once Zed, a viewer, holds the knight slot and a bed, knight free drops to 0 and free
        // beds fall from 2 to 1, while builder is unchanged.
        String viewerSeated = "event colony.capacity {\"jobs\":[{\"job\":\"knight\",\"free\":0,\"total\":1},"
                + "{\"job\":\"builder\",\"free\":1,\"total\":2}],\"free_beds\":1,\"total_beds\":2}";
        try (Harness h = new Harness(dir, true)) {
            h.tickUntil(Harness.counts(full, 1));
            h.send("{\"action_id\":\"1\",\"type\":\"colonist.spawn\",\"data\":{\"name\":\"Zed\"}}",
                    "{\"action_id\":\"2\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":4,\"job\":\"knight\"}}",
                    "{\"action_id\":\"3\",\"type\":\"colonist.assign_home\",\"data\":{\"citizen_id\":4}}");
            h.tickUntil(Harness.counts(viewerSeated, 1));
        }
    }

    @Test
    void atMost16ActionsRunInOneTick() throws Exception {
        try (Harness h = new Harness(dir, true)) {
            // Twenty festivals without action ids, so none is treated as a repeat.
            for (int i = 0; i < 20; i++) h.send("{\"type\":\"colony.festival\"}");
            Thread.sleep(1000); // the poll thread fetches them
            // One tick runs 16 actions and prints 16 chat lines; the next tick runs the other 4.
            h.server.tick();
            assertEquals(16, h.console.stream().filter(s -> s.startsWith("[chat]")).count());
            h.server.tick();
            assertEquals(20, h.console.stream().filter(s -> s.startsWith("[chat]")).count());
        }
    }

    @Test
    void aLinkedEventThatGotNoAnswerIsSentAfterTheNextGoodPoll() throws Exception {
        int port = Harness.freePort();
        // ShedNet is started directly with no server, pointed at a port where nothing listens yet.
        ShedConfig cfg = new ShedConfig();
        cfg.backendUrl = "http://127.0.0.1:" + port;
        cfg.moduleToken = Harness.TOKEN;
        cfg.channelId = 7;
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        ShedNet.start(null, cfg);
        StandInBackend backend = null;
        try {
            JsonObject data = new JsonObject();
            data.addProperty("viewer_id", "v1");
            // Both posts fail; player.linked is kept for sending again, but colony.capacity is
            // not.
            ShedNet.postEvent("player.linked", data);
            ShedNet.postEvent("colony.capacity", data);
            Thread.sleep(500); // both sends fail: nothing listens yet
            backend = new StandInBackend(port, Harness.TOKEN, out::add);
            backend.queue("{\"type\":\"colony.festival\"}"); // so the next poll answers at once
            // Polls the recorded lines every 50 ms for up to 20 s until the kept event shows up.
            for (long end = System.currentTimeMillis() + 20_000; !out.contains("event player.linked {\"viewer_id\":\"v1\"}"); Thread.sleep(50))
                assertTrue(System.currentTimeMillis() < end, "player.linked never re-sent: " + out);
            assertFalse(out.stream().anyMatch(s -> s.startsWith("event colony.capacity")), "only critical events are kept");
        } finally {
            // Stopped here because no harness owns this link.
            ShedNet.stop();
            if (backend != null) backend.stop();
        }
    }

    @Test
    void viewersMarkedBySpawnOrTaggedAreNeverEvicted() throws Exception {
        try (Harness h = new Harness(dir, true)) {
            expectAcks(h, new String[][] {
                { "{\"action_id\":\"1\",\"type\":\"colonist.spawn\",\"data\":{\"name\":\"Zed\"}}", "ack 1 success=true" },
                // Zed loses the tag, so only the mark protects him; Bram gets the tag without a mark.
                { "{\"action_id\":\"2\",\"type\":\"colonist.set_name\",\"data\":{\"citizen_id\":4,\"name\":\"Zed\"}}", "ack 2 success=true" },
                { "{\"action_id\":\"3\",\"type\":\"colonist.set_name\",\"data\":{\"citizen_id\":2,\"name\":\"[MCLink] Bram\"}}", "ack 3 success=true" },
                { "{\"action_id\":\"4\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":4,\"job\":\"knight\"}}", "ack 4 success=true" },
                { "{\"action_id\":\"5\",\"type\":\"colonist.assign_job\",\"data\":{\"citizen_id\":1,\"job\":\"knight\"}}", "ack 5 success=false error=op_failed" },
                { "{\"action_id\":\"6\",\"type\":\"colonist.assign_home\",\"data\":{\"citizen_id\":4}}", "ack 6 success=true" },
                { "{\"action_id\":\"7\",\"type\":\"colonist.assign_home\",\"data\":{\"citizen_id\":3}}", "ack 7 success=false error=op_failed" },
            });
            // Only the spawn wrote an ownership line; adding the tag to Bram's name recorded no
            // mark.
            assertEquals(List.of("1:4"), Files.readAllLines(dir.resolve("config/shedcolony-ownership.txt")));
        }
    }
}
