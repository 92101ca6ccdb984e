/*
 * Connects the server to a backend over HTTP. A daemon thread long-polls for actions and queues
 * them for pollInbound, while acks, a hello message and events are posted asynchronously. start
 * and stop bracket this through the running flag and the shared HttpClient. The poll loop and the
 * senders copy the client once per use, so after a concurrent stop they quit or skip. Critical
 * events that fail with a 5xx status or a transport error go into a bounded retry buffer, which is
 * resent after each successful poll.
 */
package ru.raldetro.shedcolony;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public final class ShedNet {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODULE_ID = "shedcolony";

    /**
     * Gates the public entry points; it becomes true only when start finds the config enabled.
     */
    private static volatile boolean running = false;
    private static volatile ShedConfig cfg;
    private static volatile HttpClient http;
    private static Thread pollThread;
    /**
     * Last positive cursor returned by the backend, sent as since= so each poll asks only for
     * newer actions; start resets it to 0.
     */
    private static volatile long cursor = 0L;

    /** Inbound actions from the backend, taken one at a time by pollInbound(). */
    private static final ConcurrentLinkedQueue<JsonObject> inbound = new ConcurrentLinkedQueue<>();

    /** Critical events buffered after a 5xx or failed send; client (4xx) errors are dropped. */
    private static final ConcurrentLinkedDeque<String> retryEvents = new ConcurrentLinkedDeque<>();
    private static final int RETRY_CAP = 100;

    private ShedNet() {}

    public static synchronized void start(MinecraftServer srv, ShedConfig config) {
        // Repeated calls while running do nothing, and synchronized keeps start and stop from
        // interleaving.
        if (running) return;
        inbound.clear();
        retryEvents.clear();
        cursor = 0L;
        cfg = config;
        // When disabled, start returns with running still false, so postEvent, ack and isRunning
        // behave as if networking were absent.
        if (!cfg.enabled()) {
            LOGGER.info("[shedcolony] net OFF — no module_token/channel_id in config/shedcolony.json (set them to connect)");
            return;
        }
        http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(Duration.ofSeconds(5)).build();
        Thread t = new Thread(ShedNet::pollLoop, "shedcolony-poll");
        // A daemon thread does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        pollThread = t;
        // running must be true before the thread starts, or the loop's first check could see false
        // and exit at once.
        running = true;
        t.start();
        // The hello is sent after http is assigned, because sendAsync skips the send when the
        // client is null.
        sendHello();
        LOGGER.info("[shedcolony] net ON — backend={} channel={}", cfg.backendUrl, cfg.channelId);
    }

    public static synchronized void stop() {
        if (!running) return;
        // running is cleared first so the loop and the senders stop, and the interrupt wakes a
        // thread blocked in a poll request or a backoff sleep.
        running = false;
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        // Buffered retry events are kept here; start clears them on the next run.
        inbound.clear();
        HttpClient old = http;
        http = null;
        if (old != null) {
            try { old.shutdownNow(); } catch (Exception ignored) {}
        }
        LOGGER.info("[shedcolony] net stopped");
    }

    public static boolean isRunning() {
        return running;
    }

    // inbound — poll loop

    /**
     * Takes one inbound action, or null if there is none.
     */
    public static JsonObject pollInbound() {
        return inbound.poll();
    }

    private static void pollLoop() {
        int fails = 0;
        while (running) {
            // Reads the client once per iteration, so a stop between the check and the send cannot
            // swap it out mid-request.
            HttpClient client = http;
            if (client == null) break;
            try {
                // Long poll with a 35 s request timeout, longer than the 15 s used for posts.
                HttpRequest req = base("/actions?since=" + cursor)
                        .GET().timeout(Duration.ofSeconds(35)).build();
                HttpResponse<String> resp = client.send(req, HttpResponse.BodyHandlers.ofString());
                if (resp.statusCode() != 200) {
                    fails++;
                    LOGGER.warn("[shedcolony] actions poll HTTP {} — backoff", resp.statusCode());
                    backoff(fails);
                    continue;
                }
                fails = 0;
                // Buffered events are resent only after a 200, that is, once the backend has
                // answered.
                flushRetryEvents();
                JsonObject body = JsonParser.parseString(resp.body()).getAsJsonObject();
                if (body.has("actions") && body.get("actions").isJsonArray()) {
                    for (JsonElement el : body.getAsJsonArray("actions")) {
                        // Array elements that are not JSON objects are skipped.
                        if (el.isJsonObject()) inbound.add(el.getAsJsonObject());
                    }
                }
                if (body.has("cursor") && !body.get("cursor").isJsonNull()) {
                    long c = body.get("cursor").getAsLong();
                    // The cursor only moves to a positive value; a null, missing or zero cursor
                    // keeps the previous one.
                    if (c > 0) cursor = c;
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                if (!running) break;
                fails++;
                LOGGER.warn("[shedcolony] poll error: {} — backoff", e.toString());
                backoff(fails);
            }
        }
    }

    private static void backoff(int fails) {
        try {
            // The delay grows by 5 s per consecutive failure and is capped at 30 s: 3 failures
            // wait 15 s, and 9 failures wait 30 s.
            Thread.sleep(Math.min(fails, 6) * 5000L);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so the interruption from stop is not lost; the loop then
            // rechecks running.
            Thread.currentThread().interrupt();
        }
    }

    // acks

    public static void ack(String actionId, boolean success, String error) {
        // Acks are dropped without a message when networking is off or the action id is null or
        // empty.
        if (!running || actionId == null || actionId.isEmpty()) return;
        JsonObject o = new JsonObject();
        o.addProperty("action_id", actionId);
        o.addProperty("success", success);
        if (error != null) o.addProperty("error", error);
        sendAsync("/ack", o.toString());
    }

    // Outbound — events

    /**
     * Posts one event envelope to the backend. Critical events (player.linked / player.died)
     * are buffered for retry on 5xx or a failed send.
     */
    public static void postEvent(String type, JsonObject data) {
        ShedConfig c = cfg;
        if (!running || c == null) return;
        JsonObject env = new JsonObject();
        // A random UUID with the dashes removed gives each event a 32-character hex id.
        env.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        env.addProperty("kind", "event");
        env.addProperty("type", type);
        env.addProperty("ts", System.currentTimeMillis());
        env.add("data", data);
        JsonArray envs = new JsonArray();
        envs.add(env);
        JsonObject body = new JsonObject();
        body.addProperty("channel_id", c.channelId);
        body.add("envelopes", envs);
        // Only player.linked and player.died take the retryable path; every other type is sent
        // once.
        if (isCriticalEvent(type)) {
            sendEventRetryable(body.toString());
        } else {
            sendAsync("/events", body.toString());
        }
    }

    private static boolean isCriticalEvent(String type) {
        return "player.linked".equals(type) || "player.died".equals(type);
    }

    private static void sendHello() {
        JsonObject o = new JsonObject();
        o.addProperty("connector_version", "0.1.0");
        o.addProperty("manifest_digest", "");
        sendAsync("/hello", o.toString());
    }

    /**
     * Fire-and-forget: the response status is never checked, and only failures to build or send
     * the request are logged.
     */
    private static void sendAsync(String path, String json) {
        HttpClient client = http;
        if (client == null) return;
        try {
            HttpRequest req = base(path)
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(15))
                    .POST(HttpRequest.BodyPublishers.ofString(json)).build();
            client.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                    .exceptionally(ex -> {
                        LOGGER.warn("[shedcolony] POST {} failed: {}", path, ex.toString());
                        return null;
                    });
        } catch (Exception e) {
            LOGGER.warn("[shedcolony] POST {} build failed: {}", path, e.toString());
        }
    }

    private static void sendEventRetryable(String json) {
        HttpClient client = http;
        if (client == null) {
            enqueueRetry(json);
            return;
        }
        try {
            HttpRequest req = base("/events")
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(15))
                    .POST(HttpRequest.BodyPublishers.ofString(json)).build();
            client.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(resp -> {
                        int sc = resp.statusCode();
                        // A 5xx status is treated as temporary and the body is buffered for a
                        // later resend.
                        if (sc >= 500) {
                            LOGGER.warn("[shedcolony] POST /events HTTP {} — buffering for retry", sc);
                            enqueueRetry(json);
                        } else if (sc / 100 != 2) {
                            LOGGER.warn("[shedcolony] POST /events HTTP {} — dropping (client error)", sc);
                        }
                    })
                    .exceptionally(ex -> {
                        LOGGER.warn("[shedcolony] POST /events failed: {} — buffering for retry", ex.toString());
                        enqueueRetry(json);
                        return null;
                    });
        } catch (Exception e) {
            // A request that cannot even be built, for example because of an invalid backend_url,
            // is also buffered, so it is retried on each flush.
            enqueueRetry(json);
        }
    }

    private static void enqueueRetry(String json) {
        // The oldest entries are dropped beyond RETRY_CAP: adding a 101st event discards the
        // oldest one.
        retryEvents.addLast(json);
        while (retryEvents.size() > RETRY_CAP) retryEvents.pollFirst();
    }

    private static void flushRetryEvents() {
        if (retryEvents.isEmpty()) return;
        // At most 50 events are resent per successful poll. A resend that fails goes back to the
        // tail asynchronously, so one flush cannot loop forever on it, and a full 100-entry buffer
        // needs two successful polls to drain.
        int budget = 50;
        String json;
        while (budget-- > 0 && (json = retryEvents.pollFirst()) != null) {
            sendEventRetryable(json);
        }
    }

    private static HttpRequest.Builder base(String path) {
        ShedConfig c = cfg;
        return HttpRequest.newBuilder()
                .uri(URI.create(c.backendUrl + "/v1/module/" + MODULE_ID + path))
                .header("Authorization", "Bearer " + c.moduleToken);
    }
}
