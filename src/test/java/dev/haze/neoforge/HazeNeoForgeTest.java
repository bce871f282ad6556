/*
 * Starts the NeoForge entry point on a test Minecraft in the temporary folder. It checks that the
 * config path lies under that folder and that exactly the toggle and settings keys are registered,
 * in that order. It also checks that the mod list's config button opens the settings and that
 * escape returns to that very screen.
 */
package dev.haze.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.haze.client.HazeClient;
import dev.haze.client.gui.HazeSettingsScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ModListScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HazeNeoForgeTest {
    @TempDir
    Path dir;

    @Test
    void startRegistersKeysOnTheModBusAndAConfigScreen() {
        Minecraft mc = new Minecraft(dir);
        ModLoader.start(mc);
        assertEquals(dir.resolve("config/haze.json"), HazeClient.configPath());
        // List equality also fixes the order: toggle key first, then settings key.
        assertEquals(List.of(HazeClient.toggleKey(), HazeClient.settingsKey()), mc.options.keyMappings);

        ModListScreen mods = new ModListScreen();
        mc.gui.setScreen(mods);
        mc.gui.screen().children().get(0).onClick(0, 0);
        assertInstanceOf(HazeSettingsScreen.class, mc.gui.screen());
        mc.pressEscape();
        // assertSame requires the same ModListScreen instance back, not merely one of that type.
        assertSame(mods, mc.gui.screen());
    }
}
