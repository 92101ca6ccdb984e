/*
 * Holds the backend connection settings and reads them from shedcolony.json in the loader's config
 * directory. load starts from the field defaults and overrides each key present in the file. When
 * the file is missing, it writes a template with the same defaults, so a fresh install stays
 * disconnected until module_token and channel_id are filled in.
 */
package ru.raldetro.shedcolony;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class ShedConfig {

    private static final Logger LOGGER = LogUtils.getLogger();

    public String backendUrl = "https://backend.example";
    public String moduleToken = "";
    public long channelId = 0L;
    public int pollIntervalMs = 3000;

    /** Networking only starts when both token and channel are set. */
    public boolean enabled() {
        // Both checks must pass: a token made only of spaces, or a channel_id of 0 or below,
        // leaves networking off.
        return moduleToken != null && !moduleToken.isBlank() && channelId > 0L;
    }

    /** Loads config/shedcolony.json, writing a disabled template on first run. */
    public static ShedConfig load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("shedcolony.json");
        ShedConfig cfg = new ShedConfig();
        try {
            if (Files.exists(file)) {
                JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                // Keys missing from the file keep their defaults. If a value has the wrong type or
                // the JSON is malformed, an exception is thrown partway through, and fields
                // already assigned keep their values from the file.
                if (o.has("backend_url")) cfg.backendUrl = o.get("backend_url").getAsString();
                if (o.has("module_token")) cfg.moduleToken = o.get("module_token").getAsString();
                if (o.has("channel_id")) cfg.channelId = o.get("channel_id").getAsLong();
                if (o.has("poll_interval_ms")) cfg.pollIntervalMs = o.get("poll_interval_ms").getAsInt();
                LOGGER.info("[shedcolony] config loaded from {}", file);
            } else {
                writeTemplate(file);
                LOGGER.info("[shedcolony] wrote config template {} — set module_token + channel_id to connect", file);
            }
        } catch (Exception e) {
            // Errors are logged and the partly filled config is still returned, so a broken file
            // does not abort loading.
            LOGGER.error("[shedcolony] config load failed ({}) — using defaults", e.toString());
        }
        return cfg;
    }

    /**
     * Write failures are only logged; the caller still returns the default, disabled config.
     */
    private static void writeTemplate(Path file) {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("backend_url", "https://backend.example");
            o.addProperty("module_token", "");
            o.addProperty("channel_id", 0);
            o.addProperty("poll_interval_ms", 3000);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Files.writeString(file, gson.toJson(o));
        } catch (Exception e) {
            LOGGER.error("[shedcolony] could not write config template: {}", e.toString());
        }
    }
}
