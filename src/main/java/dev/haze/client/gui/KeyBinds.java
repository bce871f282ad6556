/*
 * One static method builds the game's KeyBindsScreen from the given parent screen and options; the
 * private constructor keeps the class from being instantiated.
 */
package dev.haze.client.gui;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

/** The game's key binds screen. */
public final class KeyBinds {

    private KeyBinds() {
    }

    public static Screen screen(Screen parent, Options options) {
        return new KeyBindsScreen(parent, options);
    }
}
