package dev.haze.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.haze.config.HazeConfig;
import dev.haze.core.Fog;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fog simulation, run by the game's client tick in a world the test builds. */
class HazeRuntimeTest {
    static final float E = 1e-4f;
    /**
     * The Biome arguments are precipitation, temperature and water colour. DESERT alone has no
     * precipitation.
     */
    static final Biome JUNGLE = new Biome(true, 0.95f, 0x14A2C5);
    static final Biome PLAINS = new Biome(true, 0.8f, 0x3F76E4);
    static final Biome SNOWY = new Biome(true, 0.0f, 0x3D57D6);
    static final Biome DESERT = new Biome(false, 2.0f, 0x32A598);
    /** Hour 6 of night 6, whose roll passes; the dawn of night 1 and noon of night 8 get no morning fog. */
    static final long DAWN = 6 * 24000, FAILED_DAWN = 24000, NOON = 8 * 24000 + 6000;

    @TempDir
    Path dir;
    Minecraft mc;
    ClientLevel level;
    LocalPlayer player;

    @BeforeEach
    void start() {
        // A new game for each test, with its files under the temporary directory.
        mc = new Minecraft(dir);
        FabricLoader.start(mc);
    }

    HazeConfig config() {
        return HazeClient.config();
    }

    /** A fresh overworld level at the given time, terrain at 64, and a player standing on it. */
    ClientLevel world(String key, Biome biome, long time) {
        level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBiome(key, biome);
        // The game's tick advances the clock before the fog reads it.
        level.setOverworldClockTime(time - 1);
        player = new LocalPlayer(level);
        // Feet at 64, with the eyes 1.62 higher.
        player.setPos(8.5, 64, 8.5);
        mc.level = level;
        mc.player = player;
        return level;
    }

    void tick() {
        mc.tick();
    }

    void fill(Block block, int x, int z, int fromY, int toY) {
        for (int y = fromY; y <= toY; y++) {
            level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
        }
    }

    @Test
    void humidDawnOnFoggyNightRaisesFogAtOnceWithSunGlowAndFloor() {
        // The dawn of night 1 fails the morning roll, so there is no fog even in a jungle.
        world("minecraft:jungle", JUNGLE, FAILED_DAWN).setSurface((x, z) -> 80);
        tick();
        assertEquals(0f, FogState.density);

        world("minecraft:jungle", JUNGLE, DAWN).setSurface((x, z) -> 80);
        tick();
        // Night 6's strength in a jungle, reached at once on a fresh level, frames included.
        assertEquals(0.7708f, FogState.density, E);
        assertEquals(FogState.density, FogState.view(0f).density());
        assertEquals(1f, FogState.warmth, 0.01f);
        assertEquals(6f, FogState.hour, 0.01f);
        // Morning fog hugs the ground: its floor stays 2 below sea level over higher terrain.
        assertEquals(61f, FogState.base, E);
        // Later ticks ease 1% of the way toward the target: half intensity, no sun glow.
        config().setSunGlow(false);
        config().setIntensity(50);
        tick();
        // Warmth moves from 1 toward 0: 1 + 0.01 × (0 − 1) = 0.99. Density moves toward half:
        // 0.7708 + 0.01 × (0.3854 − 0.7708) = 0.7708 × 0.995.
        assertEquals(0.99f, FogState.warmth, E);
        assertEquals(0.7708f * 0.995f, FogState.density, E);
    }

    @Test
    void humidityComesFromBiomeKeys() {
        // Humidity follows the key alone: every key here is given the same PLAINS biome.
        String[] keys = {"minecraft:mangrove_swamp", "minecraft:jungle", "minecraft:deep_ocean", "minecraft:river",
                "minecraft:beach", "minecraft:stony_shore", "minecraft:snowy_taiga", "minecraft:forest",
                "minecraft:grove", "minecraft:plains"};
        float[] expected = {1f, 0.9f, 0.8f, 0.8f, 0.8f, 0.8f, 0.7f, 0.7f, 0.7f, 0.5f};
        for (int i = 0; i < keys.length; i++) {
            world(keys[i], PLAINS, NOON);
            BlockPos feet = player.blockPosition();
            assertEquals(expected[i], HazeRuntime.humidity(Rainfall.biome(level, feet), Rainfall.key(level, feet)),
                    keys[i]);
        }
        // No precipitation means dry, whatever the name.
        world("minecraft:swamp", DESERT, NOON);
        assertEquals(0f, HazeRuntime.humidity(DESERT, Rainfall.key(level, player.blockPosition())));
    }

    @Test
    void rainMistWetnessColdAndMorningRolls() {
        world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
        level.setThunderLevel(1f);
        tick();
        // Pure rain mist: 0.35 * rain * (0.5 + 0.5 * humidity), lofted (scale 3 * depth 32).
        assertEquals(0.2625f, FogState.density, E);
        assertEquals(96f, FogState.scale, E);
        assertEquals(1f, FogState.rain);
        assertEquals(1f, FogState.thunder);
        // Joining in heavy rain starts at 0.6 wetness, which then rises each tick.
        assertEquals(0.6f + 1f / 2400, FogState.wetness, 1e-6f);
        // Thunder eases 5% of the way toward 0 (1 → 0.95), while wetness keeps rising by 1/2400
        // per tick.
        level.setThunderLevel(0f);
        tick();
        assertEquals(0.6f + 2f / 2400, FogState.wetness, 1e-6f);
        assertEquals(0.95f, FogState.thunder, E);

        world("minecraft:snowy_plains", SNOWY, NOON).setRainLevel(1f);
        tick();
        // At temperature 0 the mist is 0.6 of the plains figure.
        assertEquals(0.6f * 0.2625f, FogState.density, E);

        // Frequency 0 rolls no morning fog, so even the passing dawn stays clear.
        config().setFrequency(0);
        world("minecraft:jungle", JUNGLE, DAWN);
        tick();
        assertEquals(0f, FogState.density);
        // Always-fog forces its floor, even in a dry biome.
        config().setAlwaysFog(true);
        world("minecraft:desert", DESERT, NOON);
        tick();
        assertEquals(Fog.ALWAYS, FogState.density, E);
    }

    @Test
    void caveFogNeedsLowSkyLightAndCoverButNotWater() {
        world("minecraft:plains", PLAINS, NOON);
        tick();
        assertEquals(0f, FogState.cave);
        // caveDensity is set even with no cave share: 0.012 at full intensity, halved to 0.006 at
        // 50% below.
        assertEquals(0.012f, FogState.caveDensity, E);

        // Eyes at 61.6 under a surface at 64: dark, but under too little cover.
        world("minecraft:plains", PLAINS, NOON);
        player.setPos(8.5, 60, 8.5);
        tick();
        assertEquals(0f, FogState.cave);

        world("minecraft:plains", PLAINS, NOON);
        // Feet at 20, 44 blocks under the surface.
        player.setPos(8.5, 20, 8.5);
        config().setIntensity(50);
        tick();
        assertEquals(1f, FogState.cave);
        assertEquals(0.006f, FogState.caveDensity, E);

        // The same depth under water is murk, not cave fog.
        world("minecraft:plains", PLAINS, NOON);
        player.setPos(8.5, 20, 8.5);
        // A water column from the feet to 63, just under the surface at 64.
        fill(Blocks.WATER, 8, 8, 20, 63);
        tick();
        assertEquals(0f, FogState.cave);
        assertEquals(1f, FogState.water);
    }

    /** Tint, density and strength of the murk under water of a colour, eyes at 61.6, water up to a top. */
    float[] murk(int color, int top) {
        world("minecraft:ocean", new Biome(true, 0.5f, color), NOON);
        player.setPos(8.5, 60, 8.5);
        level.setSurface((x, z) -> 100);
        fill(Blocks.WATER, 8, 8, 55, top);
        tick();
        float[] tint = FogState.waterTint;
        return new float[]{tint[0], tint[1], tint[2], FogState.waterDensity, FogState.water};
    }

    @Test
    void underwaterMurkTakesTheWaterColourAndDarkensWithDepth() {
        // Same depth, only the water colour differs.
        float[] red = murk(0xFF0000, 62);
        float[] blue = murk(0x0000FF, 62);
        assertTrue(red[0] > blue[0] && red[2] < blue[2]);
        assertEquals(1f, blue[4]);
        assertEquals(0.010f, blue[3], 0.001f);
        // Water up to 110 puts 48 more blocks of it above the eyes, darkening all three channels.
        float[] deep = murk(0x0000FF, 110);
        for (int i = 0; i < 3; i++) {
            assertTrue(deep[i] < blue[i]);
        }
        assertEquals(0.035f, deep[3], E);

        config().setUnderwater(false);
        // With underwater off, the murk strength is 0 whatever water is around.
        assertEquals(0f, murk(0x0000FF, 62)[4]);
    }

    @Test
    void blockedViewFadesDensityCaveAndWaterTogether() {
        // Each blocker must close the view on its own. Feet at 84 put the eyes at 85.62, inside
        // the block filled at 85.
        Runnable[] blockers = {
            () -> fill(Blocks.LAVA, 8, 8, 85, 85),
            () -> fill(Blocks.POWDER_SNOW, 8, 8, 85, 85),
            () -> player.addEffect(MobEffects.BLINDNESS),
            () -> player.addEffect(MobEffects.DARKNESS),
        };
        config().setAlwaysFog(true);
        for (Runnable blocker : blockers) {
            // Deep underground in always-fog: fog and cave fog both present, then hidden.
            world("minecraft:plains", PLAINS, NOON).setSurface((x, z) -> 100);
            player.setPos(8.5, 84, 8.5);
            blocker.run();
            tick();
            assertTrue(FogState.density > 0f && FogState.cave > 0f);
            // On a fresh level, openness goes straight to 0, and view(1) reads the current tick.
            assertEquals(0f, FogState.open);
            FogState.View view = FogState.view(1f);
            assertEquals(0f, view.density() + view.cave() + view.water());
        }
        // Under water with a clear view, then blinded: the murk eases out and the view closes.
        world("minecraft:plains", PLAINS, NOON);
        // Water from 64 to 70 surrounds the eyes at 65.62.
        fill(Blocks.WATER, 8, 8, 64, 70);
        tick();
        player.addEffect(MobEffects.BLINDNESS);
        tick();
        // One tick after blinding, openness has only eased to 0.7.
        assertEquals(0.7f, FogState.open, E);
        // Murk strength 0.75, scaled by the openness of 0.7.
        assertEquals(0.75f * 0.7f, FogState.view(1f).water(), E);
        assertEquals(0.7f * FogState.density, FogState.view(1f).density(), E);
    }

    @Test
    void fogFloorFollowsTerrainMeanOverLoadedChunksOnly() {
        // Rain mist is lofted, so its floor rises with the terrain: 61 + (terrain - 65).
        world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
        level.setSurface((x, z) -> x < 16 ? 70 : 130);
        level.setChunksLoaded((cx, cz) -> cx < 1);
        tick();
        // Only chunk 0 is loaded, so the mean is 70 and the 130 terrain is ignored: 61 + (70 − 65)
        // = 66.
        assertEquals(66f, FogState.base, E);

        // No chunk loaded: the terrain falls back to sea level, floor at 61.
        world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
        level.setSurface((x, z) -> 130);
        level.setChunksLoaded((cx, cz) -> false);
        tick();
        assertEquals(61f, FogState.base, E);
    }

    @Test
    void fogClearsWhenOffWithoutLevelOrPlayerOrOverworldSky() {
        config().setAlwaysFog(true);
        Runnable[] clearers = {
            () -> config().setEnabled(false),
            () -> mc.level = null,
            () -> mc.player = null,
            () -> mc.level = new ClientLevel(DimensionType.NETHER),
        };
        for (Runnable clearer : clearers) {
            world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
            tick();
            assertEquals(Fog.ALWAYS, FogState.density, E);
            // Any one clearer must zero the fog, the rain and the eased view at once.
            clearer.run();
            tick();
            assertEquals(0f, FogState.density + FogState.rain + FogState.view(0f).density());
            // Turned back on so the next round starts with fog enabled.
            config().setEnabled(true);
        }
        // Back in a level seen before: counted as fresh, so the fog is there at once.
        mc.level = level;
        tick();
        assertEquals(Fog.ALWAYS, FogState.density, E);
    }

    @Test
    void voxyGivesRenderDistanceAndSquallTheStormPalette() {
        world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
        tick();
        assertEquals(0f, FogState.lod);
        assertFalse(Fog.squall);

        // Starting the loader with these two mod ids makes both appear as loaded.
        FabricLoader.start(mc, "voxy", "squall");
        mc.options.renderDistance = 8;
        world("minecraft:plains", PLAINS, NOON).setRainLevel(1f);
        tick();
        // A render distance of 8 chunks × 16 = 128 blocks.
        assertEquals(128f, FogState.lod);
        assertTrue(Fog.squall);
        // The storm damps rain mist to a quarter.
        assertEquals(0.2625f / 4, FogState.density, E);
    }
}
