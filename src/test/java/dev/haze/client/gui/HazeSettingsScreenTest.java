/*
 * Opens the Haze settings screen in a test game and works through its widgets, found by the text
 * before the colon in their labels. A click lands at a share of a widget's width, so sliders take
 * that position and toggles flip. The tests check that edits reach HazeClient.config() at once,
 * that Escape closes the screen and saves to config/haze.json, that Reset brings up a new screen
 * showing the defaults, and that Key Binds returns to the same settings screen.
 */
package dev.haze.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.haze.client.HazeClient;
import dev.haze.config.HazeConfig;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HazeSettingsScreenTest {
    @TempDir
    Path dir;
    Minecraft mc;

    @BeforeEach
    void open() {
        // Each test gets a fresh game rooted in its own temporary directory, where the saved file
        // later appears.
        mc = new Minecraft(dir);
        FabricLoader.start(mc);
        HazeSettingsScreen.open(mc);
    }

    /**
     * Matches only the label up to the colon, so the value shown after it does not matter;
     * orElseThrow fails the test when no widget carries that label.
     */
    private AbstractWidget widget(String label) {
        return mc.gui.screen().children().stream()
                .filter(w -> w.getMessage().getString().startsWith(label + ":")).findFirst().orElseThrow();
    }

    /**
     * Clicks at the left edge plus share times the width, on the widget's top row.
     */
    private static void click(AbstractWidget widget, double share) {
        widget.onClick(widget.getX() + share * widget.getWidth(), widget.getY());
    }

    @Test
    void widgetsEditTheConfigAtOnceAndLeavingSavesIt() {
        // Every widget with a labelled value must carry a tooltip.
        assertTrue(mc.gui.screen().children().stream().filter(w -> w.getMessage().getString().contains(":"))
                .allMatch(w -> w.getTooltip() != null));
        AbstractWidget wisps = widget("Wisps");
        click(wisps, 0.5);
        assertFalse(HazeClient.config().wisps());
        assertEquals("Wisps: OFF", wisps.getMessage().getString());

        AbstractWidget depth = widget("Depth");
        // 0.52 of the way along the depth slider lands on 36 blocks.
        click(depth, 0.52);
        assertEquals(36, HazeClient.config().depth());
        assertEquals("Depth: 36 blocks", depth.getMessage().getString());
        // The far left of the chance slider gives 0, which the label shows as OFF and which is
        // saved as frequency 0.
        click(widget("Morning Fog Chance"), 0.0);
        assertEquals("Morning Fog Chance: OFF", widget("Morning Fog Chance").getMessage().getString());

        // Leaving the screen is what writes the file, and the load below reads it back from disk.
        mc.pressEscape();
        assertNull(mc.gui.screen());
        HazeConfig saved = HazeConfig.load(dir.resolve("config/haze.json"));
        assertFalse(saved.wisps());
        assertEquals(36, saved.depth());
        assertEquals(0, saved.frequency());
    }

    @Test
    void resetRestoresTheDefaultsOnANewScreen() {
        click(widget("Intensity"), 1.0);
        click(widget("Cave Fog"), 0.5);
        HazeSettingsScreen before = (HazeSettingsScreen) mc.gui.screen();
        mc.gui.screen().children().stream().filter(w -> w.getMessage().getString().equals("Reset"))
                .findFirst().orElseThrow().onClick(0, 0);
        // Reset puts up a new screen, so its widgets are rebuilt from the restored values.
        assertNotSame(before, mc.gui.screen());
        assertEquals(100, HazeClient.config().intensity());
        assertTrue(HazeClient.config().caveFog());
        assertEquals("Intensity: 100%", widget("Intensity").getMessage().getString());
    }

    @Test
    void keyBindsOpenTheGamesScreenAndComeBack() {
        HazeSettingsScreen settings = (HazeSettingsScreen) mc.gui.screen();
        mc.gui.screen().children().stream().filter(w -> w.getMessage().getString().equals("Key Binds..."))
                .findFirst().orElseThrow().onClick(0, 0);
        assertInstanceOf(KeyBindsScreen.class, mc.gui.screen());
        mc.pressEscape();
        // Escape from the game's screen returns to this same settings screen instance, not a new
        // one.
        assertSame(settings, mc.gui.screen());
    }
}
