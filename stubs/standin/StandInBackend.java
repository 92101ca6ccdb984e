// Stand-in for the viewer backend that the mod links to over HTTP. It serves
// /v1/module/shedcolony/{hello,ack,events,actions} on 127.0.0.1, checks the bearer token, prints
// each hello, ack and event it receives, and queues each line typed on its standard input as one
// inbound action {"action_id": ..., "type": ..., "data": {...}} with the next sequence number.
// GET /actions?since=N answers the actions numbered after N, holding the request while there are
// none (25 s at most, under the mod's 35 s poll timeout).
//
// Usage: StandInBackend PORT TOKEN
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class StandInBackend {
    private static final String PREFIX = "/v1/module/shedcolony/";
    private static final long HOLD_MS = 25_000;

    private final String token;
    private final Consumer<String> console;
    private final HttpServer http;
    /** Action i carries sequence number i + 1. */
    private final List<JsonObject> actions = new ArrayList<>();

    public StandInBackend(int port, String token, Consumer<String> console) throws IOException {
        this.token = token;
        this.console = console;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext(PREFIX, this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StandInBackend backend = new StandInBackend(Integer.parseInt(args[0]), args[1], System.out::println);
        System.out.println("backend on http://127.0.0.1:" + args[0] + "; type one action JSON a line");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                backend.queue(line);
            } catch (RuntimeException e) {
                System.out.println("not an action object: " + e.getMessage());
            }
        }
        Thread.currentThread().join(); // input closed: keep serving until killed
    }

    public synchronized void queue(String actionJson) {
        actions.add(JsonParser.parseString(actionJson).getAsJsonObject());
        console.accept("queued #" + actions.size() + " " + actionJson);
        notifyAll();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (exchange.getRequestURI().getPath().substring(PREFIX.length())) {
                case "actions" -> {
                    String query = exchange.getRequestURI().getQuery();
                    long since = query != null && query.startsWith("since=") ? Long.parseLong(query.substring(6)) : 0;
                    reply(exchange, 200, actionsAfter(since).toString());
                    return;
                }
                case "hello" -> console.accept("hello " + body);
                case "ack" -> {
                    JsonObject ack = JsonParser.parseString(body).getAsJsonObject();
                    console.accept("ack " + ack.get("action_id").getAsString() + " success=" + ack.get("success")
                            + (ack.has("error") ? " error=" + ack.get("error").getAsString() : ""));
                }
                case "events" -> {
                    for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("envelopes")) {
                        JsonObject envelope = e.getAsJsonObject();
                        console.accept("event " + envelope.get("type").getAsString() + " " + envelope.get("data"));
                    }
                }
                default -> {
                    reply(exchange, 404, "{}");
                    return;
                }
            }
            reply(exchange, 200, "{}");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized JsonObject actionsAfter(long since) throws InterruptedException {
        long deadline = System.currentTimeMillis() + HOLD_MS;
        for (long left; actions.size() <= since && (left = deadline - System.currentTimeMillis()) > 0; ) wait(left);
        JsonArray out = new JsonArray();
        for (long i = Math.max(0, since); i < actions.size(); i++) out.add(actions.get((int) i));
        JsonObject o = new JsonObject();
        o.add("actions", out);
        o.addProperty("cursor", Math.max(since, actions.size()));
        return o;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
