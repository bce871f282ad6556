// Stand-in for Minecraft's biome colour lookups: the water colour of the biome at a position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BiomeColors {
    private BiomeColors() {
    }

    /** Packed 0xRRGGBB water colour; with one biome per level the average is that biome's colour. */
    public static int getAverageWaterColor(Level level, BlockPos pos) {
        // The game blends nearby biomes, but this takes only the position's own biome.
        return level.getBiome(pos).value().getWaterColor();
    }
}
