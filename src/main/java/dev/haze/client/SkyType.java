package dev.haze.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * The only place that branches on how the sky is rendered: it checks the
 * dimension's skybox rather than dimension keys, so modded dimensions with
 * an overworld sky count too.
 */
public final class SkyType {
	private SkyType() {
	}

	/** Whether the level renders the overworld sky. */
	public static boolean overworld(final ClientLevel level) {
		// Any dimension with the overworld skybox gets the ground fog.
		return level.dimensionType().skybox() == DimensionType.Skybox.OVERWORLD;
	}
}
