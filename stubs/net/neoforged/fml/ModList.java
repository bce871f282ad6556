// Stand-in for NeoForge's mod list: the loaded mods, there only in a game started through NeoForge.
package net.neoforged.fml;

import java.util.List;

public final class ModList {
    private static ModList instance;
    private final List<ModContainer> mods;

    ModList(List<ModContainer> mods) {
        this.mods = mods;
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }

    public List<ModContainer> getMods() {
        return mods;
    }
}
