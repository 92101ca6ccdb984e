// Stand-in for FML's game paths: CONFIGDIR is the game directory's config/ (the host sets the
// game directory; the working directory until then).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static volatile Path gameDir = Path.of("");

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        try {
            return Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
