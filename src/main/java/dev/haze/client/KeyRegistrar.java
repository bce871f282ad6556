package dev.haze.client;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/** Registers keybinds through Fabric's keybind helper. */
public final class KeyRegistrar {

    private KeyRegistrar() {
    }

    /** Registers {@code key} with the loader's keybind helper and returns the registered mapping. */
    public static KeyMapping register(KeyMapping key) {
        // Must run during client init, before the game's options load the key list.
        return KeyMappingHelper.registerKeyMapping(key);
    }
}
