/*
 * Checks that HazeConfig survives a save and a load in a JUnit temporary directory. It also checks
 * that a missing or truncated file gives the default settings, and that saveQuietly returns
 * without throwing when it cannot write.
 */
package dev.haze.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HazeConfigTest {
    @TempDir
    Path dir;

    @Test
    void savedSettingsLoadBackWhole() {
        HazeConfig config = new HazeConfig();
        config.setEnabled(false);
        config.setIntensity(150);
        config.setFrequency(0);
        config.setDepth(12);
        config.setWisps(false);
        config.setAlwaysFog(true);
        // The temporary directory starts empty, so the config subfolder does not exist yet; the
        // load below can only see these values if saveQuietly creates that folder.
        Path file = dir.resolve("config/haze.json");
        config.saveQuietly(file);

        HazeConfig loaded = HazeConfig.load(file);
        assertFalse(loaded.enabled());
        assertEquals(150, loaded.intensity());
        assertEquals(0, loaded.frequency());
        assertEquals(12, loaded.depth());
        assertFalse(loaded.wisps());
        assertTrue(loaded.alwaysFog());
        // morningFog is never set here, so true shows that an untouched default survives the round
        // trip next to the changed fields.
        assertTrue(loaded.morningFog());
    }

    @Test
    void missingOrBrokenFileGivesTheDefaults() throws Exception {
        // The JSON stops after the key, so parsing it fails.
        Path broken = Files.writeString(dir.resolve("haze.json"), "{\"intensity\": ");
        // The missing path and the broken file must each give the same defaults rather than an
        // exception.
        for (HazeConfig config : new HazeConfig[]{HazeConfig.load(dir.resolve("none.json")), HazeConfig.load(broken)}) {
            assertTrue(config.enabled());
            assertEquals(100, config.intensity());
            assertEquals(32, config.depth());
            assertFalse(config.alwaysFog());
        }
    }

    @Test
    void savingWithoutAWritablePathDoesNotThrow() throws Exception {
        // The path is a plain empty file, so a path resolved beneath it has no directory to be
        // written into.
        Path file = Files.writeString(dir.resolve("file"), "");
        new HazeConfig().saveQuietly(null);
        new HazeConfig().saveQuietly(file.resolve("haze.json"));
        // No file may appear under that path.
        assertFalse(Files.exists(file.resolve("haze.json")));
    }
}
