/*
 * Client-only mod entry point: the constructor loads settings from the config directory, hooks
 * shader setup into the mod bus, builds the toggle and settings key mappings, and registers a
 * settings screen factory.
 */
package dev.haze.neoforge;

import dev.haze.client.HazeClient;
import dev.haze.client.gui.HazeSettingsScreen;
import dev.haze.client.render.ShaderSetup;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "haze", dist = Dist.CLIENT)
public final class HazeNeoForge {
    public HazeNeoForge(IEventBus modBus, ModContainer container) {
        HazeClient.init(FMLPaths.CONFIGDIR.get());
        ShaderSetup.init(modBus);
        KeyMapping toggle = HazeClient.createToggleKey();
        KeyMapping settings = HazeClient.createSettingsKey();
        // The same two KeyMapping objects handed to HazeClient here are the ones registered with
        // the event below.
        HazeClient.setKeys(toggle, settings);
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.register(toggle);
            event.register(settings);
        });
        // Builds the settings screen with the given parent screen and the client's current game
        // options.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mc, parent) -> new HazeSettingsScreen(parent, Minecraft.getInstance().options));
    }
}
