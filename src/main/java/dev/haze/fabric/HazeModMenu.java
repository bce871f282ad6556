/*
 * Lets the mods list open Haze's settings screen.
 */
package dev.haze.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.haze.client.gui.HazeSettingsScreen;

import net.minecraft.client.Minecraft;

/** Exposes Haze's settings screen to Mod Menu's mods list. */
public final class HazeModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call builds a fresh screen, given the opening screen as parent and the game's
        // current options.
        return parent -> new HazeSettingsScreen(parent, Minecraft.getInstance().options);
    }
}
