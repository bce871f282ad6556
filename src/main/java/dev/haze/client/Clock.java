package dev.haze.client;

import net.minecraft.world.level.Level;

/** Shared day-time access for all client code. */
public final class Clock {
	private Clock() {
	}

	/** The overworld clock time as seen from the given level. */
	public static long time(Level level) {
		// The same overworld clock is read in every dimension, so fog timing follows overworld
		// days.
		return level.getOverworldClockTime();
	}
}
