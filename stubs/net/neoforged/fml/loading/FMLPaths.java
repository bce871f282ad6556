// Stand-in for NeoForge's game paths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    /** The game folder, set when the game starts through NeoForge. */
    public static Path gameDirectory;
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return gameDirectory.resolve(relative);
    }
}
