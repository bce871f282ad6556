/*
 * Starts the Fabric client entry point against a test Minecraft whose game directory is the
 * temporary folder. The config there already holds intensity 150. Each test works on the client's
 * level and player and checks four things. These are the key list, the toggle key's effect on the
 * saved config and the overlay text, a single settings screen when its key is pressed twice in one
 * tick, and the Mod Menu button that opens the settings and goes back to the mods list.
 */
package dev.haze.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.gui.ModsScreen;

import dev.haze.client.HazeClient;
import dev.haze.client.gui.HazeSettingsScreen;
import dev.haze.config.HazeConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HazeFabricTest {
    @TempDir
    Path dir;
    Minecraft mc;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The default intensity is 100, so reading 150 later proves the client loaded this file
        // and did not fall back to defaults.
        Files.writeString(dir.resolve("config/haze.json"), "{\"intensity\": 150}");
        mc = new Minecraft(dir);
        FabricLoader.start(mc);
        // The level and player are set after start; the toggle test reads its message from this
        // player's overlay.
        mc.level = new ClientLevel(DimensionType.OVERWORLD);
        mc.player = new LocalPlayer(mc.level);
    }

    @Test
    void startRegistersUnboundKeysAndReadsTheConfigFolder() {
        assertEquals(150, HazeClient.config().intensity());
        // Names pass through translation, so this checks both the registration order and the shown
        // labels.
        assertEquals(List.of("Toggle Fog", "Fog Settings"), mc.options.keyMappings.stream()
                .map(key -> Component.translatable(key.getName()).getString()).toList());
        assertTrue(mc.options.keyMappings.stream().allMatch(KeyMapping::isUnbound));
    }

    @Test
    void toggleKeyFlipsFogSavesAndSaysSo() {
        // Every key starts unbound, so the test binds one before pressing it.
        HazeClient.toggleKey().setKey(InputConstants.KEY_H);
        mc.keyPress(InputConstants.KEY_H);
        // The checks follow a tick because that is where the press takes effect here.
        mc.tick();
        assertFalse(HazeClient.config().enabled());
        // Reloading from disk shows the toggle was written to the file, not only changed in
        // memory.
        assertFalse(HazeConfig.load(dir.resolve("config/haze.json")).enabled());
        assertEquals("Fog off", mc.player.lastOverlay().getString());
        mc.keyPress(InputConstants.KEY_H);
        mc.tick();
        assertTrue(HazeConfig.load(dir.resolve("config/haze.json")).enabled());
        assertEquals("Fog on", mc.player.lastOverlay().getString());
    }

    @Test
    void settingsKeyPressedTwiceInATickOpensOneScreen() {
        HazeClient.settingsKey().setKey(InputConstants.KEY_O);
        // The test Minecraft prints a "[screen]" line each time a screen opens, so stdout is
        // captured to count those openings; the finally block restores it even if the tick throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen));
        try {
            mc.keyPress(InputConstants.KEY_O);
            mc.keyPress(InputConstants.KEY_O);
            mc.tick();
        } finally {
            System.setOut(out);
        }
        assertInstanceOf(HazeSettingsScreen.class, mc.gui.screen());
        // With limit -1, split keeps trailing empty pieces, so the count is pieces minus one. For
        // example, one match at the very end gives two pieces and a count of 1.
        assertEquals(1, seen.toString().split("\\[screen] Haze Settings", -1).length - 1);
    }

    @Test
    void modMenuOpensTheSettingsAndReturnsToTheModsList() {
        mc.gui.setScreen(new ModsScreen());
        // The first child of the mods list acts as the Haze config entry.
        mc.gui.screen().children().get(0).onClick(0, 0);
        assertInstanceOf(HazeSettingsScreen.class, mc.gui.screen());
        // Escape must return to ModsScreen, so the settings screen goes back to the screen that
        // opened it.
        mc.pressEscape();
        assertInstanceOf(ModsScreen.class, mc.gui.screen());
    }
}
