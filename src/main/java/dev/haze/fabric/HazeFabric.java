/*
 * Initializes the client with the loader's config directory, runs shader setup, then registers
 * both keybinds.
 */
package dev.haze.fabric;

import dev.haze.client.HazeClient;
import dev.haze.client.KeyRegistrar;
import dev.haze.client.render.ShaderSetup;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric client entrypoint. */
public final class HazeFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HazeClient.init(FabricLoader.getInstance().getConfigDir());
        ShaderSetup.init(null);

        // Hands back the mappings returned by registration rather than the freshly created ones.
        HazeClient.setKeys(
                KeyRegistrar.register(HazeClient.createToggleKey()),
                KeyRegistrar.register(HazeClient.createSettingsKey()));
    }
}
