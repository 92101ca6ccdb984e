package ru.raldetro.shedcolony;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The ids of inbound actions that ran successfully, kept in {@code config/shedcolony-seen.txt}
 * (append-only, one id a line) so that a redelivered action is not run again after a restart.
 */
public final class ShedSeen {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();
    private static Path file;

    private ShedSeen() {}

    public static void load() {
        // Cleared first, so repeated loads reflect only the file's contents.
        SEEN.clear();
        try {
            file = FMLPaths.CONFIGDIR.get().resolve("shedcolony-seen.txt");
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty()) SEEN.add(line);
            }
            LOGGER.info("[shedcolony] seen-ids loaded {} action(s)", SEEN.size());
        } catch (Exception e) {
            LOGGER.warn("[shedcolony] seen-ids load failed: {}", e.toString());
        }
    }

    /** An empty id is never remembered, so actions without an id always run. */
    public static boolean contains(String actionId) {
        return actionId != null && !actionId.isEmpty() && SEEN.contains(actionId);
    }

    /** Remembers an id that ran successfully; each id is appended at most once. */
    public static void record(String actionId) {
        if (actionId == null || actionId.isEmpty() || !SEEN.add(actionId) || file == null) return;
        try {
            Files.writeString(file, actionId + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.warn("[shedcolony] seen-ids append failed: {}", e.toString());
        }
    }
}
