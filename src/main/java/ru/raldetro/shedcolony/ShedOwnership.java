/*
 * Remembers which colony/citizen pairs belong to viewers, as a set of packed long keys in memory
 * backed by an append-only text file in the config directory. load() reads the file into the set,
 * markViewer() adds a pair and appends a "colony:citizen" line only when the pair is new, and
 * isViewer() only checks the set. load() must run first: until it sets the file path, marks stay
 * in memory and are never written.
 */
package ru.raldetro.shedcolony;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Постоянная память о viewer-жителях: пары колония:житель хранятся в
 * {@code config/shedcolony-ownership.txt} (append-only) и переживают рестарты.
 */
public final class ShedOwnership {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Concurrent key set, so the adds and lookups here need no extra locking.
     */
    private static final Set<Long> VIEWER_OWNED = ConcurrentHashMap.newKeySet();
    private static Path file;

    private ShedOwnership() {}

    private static long key(int colonyId, int citizenId) {
        // Colony id fills the high 32 bits and citizen id the low 32; colony 3, citizen 7 gives
        // 3·2^32 + 7 = 12884901895. The mask keeps a negative citizen id from sign-extending over
        // the colony bits.
        return ((long) colonyId << 32) | (citizenId & 0xFFFFFFFFL);
    }

    public static void load() {
        // Clearing first makes a second load replace the set rather than merge into it.
        VIEWER_OWNED.clear();
        try {
            // Path is set before the existence check, so append() can create the file later even
            // when none exists yet.
            file = FMLPaths.CONFIGDIR.get().resolve("shedcolony-ownership.txt");
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                int sep = line.indexOf(':');
                // Skips blank lines, lines with no colon, and lines starting with a colon (empty
                // colony part).
                if (sep <= 0) continue;
                try {
                    int colonyId = Integer.parseInt(line.substring(0, sep));
                    // A second colon, as in "1:2:3", makes this parse fail and the line is
                    // skipped.
                    int citizenId = Integer.parseInt(line.substring(sep + 1));
                    VIEWER_OWNED.add(key(colonyId, citizenId));
                } catch (NumberFormatException ignored) {
                    // похерденная строка — пропускаем
                }
            }
            LOGGER.info("[shedcolony] ownership loaded {} viewer colonist(s)",
                    VIEWER_OWNED.size());
        } catch (Exception e) {
            // Any failure leaves the set holding whatever was parsed before it.
            LOGGER.warn("[shedcolony] ownership load failed: {}", e.toString());
        }
    }

    /** Отметить viewer-рекрут. Идемпотентно. */
    public static void markViewer(int colonyId, int citizenId) {
        // add() returns false for a known pair, so repeated marks write no duplicate lines.
        if (VIEWER_OWNED.add(key(colonyId, citizenId))) {
            append(colonyId, citizenId);
        }
    }

    public static boolean isViewer(int colonyId, int citizenId) {
        return VIEWER_OWNED.contains(key(colonyId, citizenId));
    }

    private static void append(int colonyId, int citizenId) {
        if (file == null) return;
        try {
            // CREATE with APPEND makes the file on the first write; load() trims each line, so a
            // "\r" from the line separator does no harm.
            Files.writeString(file, colonyId + ":" + citizenId + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.warn("[shedcolony] ownership append failed: {}", e.toString());
        }
    }
}
