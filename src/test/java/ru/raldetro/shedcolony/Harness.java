/*
 * Starts a server on a game directory with the example world read from stubs/world.json and
 * gathers every console line into console. When linked, it first opens a backend on a free
 * loopback port and writes config/shedcolony.json with that URL, the shared token and channel 7,
 * so the server finds the link settings when it starts. Tests call run for console commands, send
 * to queue actions at the backend, and tickUntil to advance the server until the lines the backend
 * recorded meet a condition; close stops the server before the backend.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInBackend;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.fail;

/** The stand-in server on the example world (stubs/world.json), optionally linked to a stand-in backend. */
final class Harness implements AutoCloseable {
    /**
     * The same value goes into the config and into the backend, so the mod's requests carry the
     * token the backend expects.
     */
    static final String TOKEN = "test-token";

    /**
     * Synchronized lists, because server and backend callbacks may add lines from threads other
     * than the test's; readers copy them before iterating.
     */
    final List<String> console = Collections.synchronizedList(new ArrayList<>());
    final List<String> backendOut = Collections.synchronizedList(new ArrayList<>());
    final StandInServer server;
    StandInBackend backend;

    Harness(Path gameDir, boolean linked) throws IOException {
        this(gameDir, world(), linked);
    }

    Harness(Path gameDir, JsonObject world, boolean linked) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        if (linked) {
            int port = freePort();
            backend = new StandInBackend(port, TOKEN, backendOut::add);
            // Written before the server is built and started, so the link settings are already on
            // disk when the server starts.
            Files.writeString(gameDir.resolve("config/shedcolony.json"), "{\"backend_url\": \"http://127.0.0.1:" + port
                    + "\", \"module_token\": \"" + TOKEN + "\", \"channel_id\": 7}");
        }
        server = new StandInServer(gameDir, world, console::add);
        server.start();
    }

    static JsonObject world() throws IOException {
        return JsonParser.parseString(Files.readString(Path.of("stubs/world.json"))).getAsJsonObject();
    }

    static int freePort() throws IOException {
        // Port 0 lets the operating system pick a free port; the socket is closed on return so the
        // backend can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs a console command and returns what it printed. */
    List<String> run(String command) {
        // Counting the lines before the command and taking only those after it keeps earlier
        // commands' output out of the result, which is returned as an immutable copy.
        int from = console.size();
        server.command(command);
        return List.copyOf(console.subList(from, console.size()));
    }

    /** Queues the actions at the backend. */
    void send(String... actions) {
        for (String action : actions) backend.queue(action);
    }

    /** Ticks the server until the backend's output satisfies {@code done}; fails after 20 s. */
    List<String> tickUntil(Predicate<List<String>> done) throws InterruptedException {
        // Each round ticks once, checks, then sleeps 5 ms, for up to 20 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            server.tick();
            // A copy, so the condition can stream over it while other threads keep adding lines.
            List<String> seen = List.copyOf(backendOut);
            if (done.test(seen)) return seen;
        }
        // fail throws, so this return only satisfies the method's return type.
        return fail("backend never saw what was awaited; it saw " + backendOut);
    }

    static Predicate<List<String>> counts(String line, long n) {
        // Matches by prefix and needs at least n lines; for example, counts("ack ", 3) is met by
        // any three acks.
        return seen -> seen.stream().filter(s -> s.startsWith(line)).count() >= n;
    }

    @Override
    public void close() {
        server.stop();
        if (backend != null) backend.stop();
    }
}
