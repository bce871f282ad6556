package dev.haze.client;

import net.minecraft.client.Minecraft;

/** Sub-tick time for smooth rendering, isolated from the renamed API. */
public final class Frames {
	private Frames() {
	}

	public static float partialTick(final Minecraft mc) {
		return mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
	}
}
