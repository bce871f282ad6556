package dev.haze.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens and knows about screens.
 */
public final class ScreenOpener {

    private ScreenOpener() {
    }

    /** The screen the player is in right now. */
    public static Screen current(Minecraft client) {
        // Returns null when no screen is open.
        return client.gui.screen();
    }

    /**
     * Package-private so only the gui package switches screens through it.
     */
    static void open(Minecraft client, Screen screen) {
        client.gui.setScreen(screen);
    }
}
