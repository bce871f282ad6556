package dev.haze.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

/**
 * Biome lookups used by the fog, kept in one place.
 */
public final class Rainfall {
	private Rainfall() {
	}

	/** The biome under a position. */
	public static Biome biome(final ClientLevel level, final BlockPos pos) {
		return level.getBiome(pos).value();
	}

	/** Registry key of the biome under a position as text, or empty if it has none. */
	public static String key(final ClientLevel level, final BlockPos pos) {
		// Empty string when the biome holder has no key, so humidity falls to its 0.5 default.
		return level.getBiome(pos).unwrapKey().map(Object::toString).orElse("");
	}

	/** Whether a biome precipitates at all (is ever rainy). */
	public static boolean falls(final Biome biome) {
		return biome.hasPrecipitation();
	}
}
