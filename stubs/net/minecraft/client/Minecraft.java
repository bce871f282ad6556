// Stand-in for Minecraft's client: the one game instance, holding the options, the screen layer,
// the world and its player, ticked and drawn by the host (the example or a test).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    public ClientLevel level;
    public LocalPlayer player;

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    /** One client tick: key mappings while no screen is open, then the world. */
    public void tick() {
        if (gui.screen() == null) {
            // handleKeybinds has an empty body here, while the game's version acts on its own
            // mappings' presses.
            handleKeybinds();
        }
        if (level != null) {
            level.tick();
        }
    }

    /** Where the game acts on its key mappings' presses. */
    private void handleKeybinds() {
    }

    /** A key pressed: the open screen takes it, or else every mapping bound to it counts a click. */
    public void keyPress(int key) {
        if (gui.screen() != null) {
            gui.screen().keyPressed(key);
        } else {
            options.keyMappings.forEach(mapping -> mapping.click(key));
        }
    }

    /** Draws one frame at the given share of the next tick. */
    public void renderFrame(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
        gameRenderer.render(deltaTracker);
    }

    /** Escape, as the player presses it. */
    public void pressEscape() {
        keyPress(InputConstants.KEY_ESCAPE);
    }
}
