package dev.haze.client;

import dev.haze.core.Fog;

/**
 * Haze's fog state, stored as plain fog parameters that are updated each tick
 * and interpolated per frame; {@link Fog} decides the values here.
 */
public final class FogState {
	/** Overworld ground fog: its density, and the height scale of its bed. */
	public static float density;
	public static float scale = 1.0F;
	/** Sun-glow strength. */
	public static float warmth;
	/** World height of the ground fog's floor, in blocks. */
	public static float base;

	/** Strength of the cave fog (0 none, 1 full). */
	public static float cave;
	/** Fog density used while underground. */
	public static float caveDensity;
	/** Strength of underwater murk (0 on land, 1 fully submerged). */
	public static float water;
	/** 1 while the view is clear, easing to 0 while it is blocked. */
	public static float open = 1.0F;
	/** Underwater fog density. */
	public static float waterDensity;
	/**
	 * Starting underwater tint as RGB in 0..1; it is rewritten each tick while submerged.
	 */
	public static float[] waterTint = {0.1F, 0.3F, 0.4F};

	/** Recent-rain wetness, 0 dry to 1 fully soaked. */
	public static float wetness;
	/** Raw precipitation strength. */
	public static float rain;
	public static float thunder;
	/** Time of day as computed by {@link Fog#hour(long)}. */
	public static float hour;
	/** Master gate for the rare drifting wisps. */
	public static boolean wisps;
	/** Render distance in blocks while Voxy is loaded, otherwise 0. */
	public static float lod;

	private FogState() {
	}

	/**
	 * The fog parameters interpolated to one frame's sub-tick, so the effect
	 * eases between ticks instead of stepping once per tick.
	 */
	public record View(float density, float scale, float warmth, float base, float cave, float water) {
		/** Whether there is anything worth drawing at all. */
		public boolean visible() {
			// Below 0.002 on all three channels the effect is treated as invisible and skipped.
			return density >= 0.002F || cave >= 0.002F || water >= 0.002F;
		}
	}

	/**
	 * Values at the previous tick, the start point that view() interpolates from.
	 */
	private static float lastDensity;
	private static float lastScale = 1.0F;
	private static float lastWarmth;
	private static float lastBase;
	private static float lastCave;
	private static float lastWater;
	private static float lastOpen = 1.0F;

	/** The current fog parameters, interpolated at the given render sub-tick. */
	public static View view(final float sub) {
		// Clamps the sub-tick so a value outside 0..1 cannot extrapolate past either tick.
		final float s = Math.max(0, Math.min(1, sub));
		// Openness scales down the density, cave and water strengths, so a blocked view fades all
		// three together.
		final float clear = lerp(lastOpen, open, s);
		return new View(lerp(lastDensity, density, s) * clear, lerp(lastScale, scale, s),
				lerp(lastWarmth, warmth, s), lerp(lastBase, base, s),
				lerp(lastCave, cave, s) * clear, lerp(lastWater, water, s) * clear);
	}

	/** The cave fog tint for a camera height, brighter higher up. */
	public static float[] caveTint(final double camY) {
		// Brightness ramps from camera height -40 to 40: for example at y=0, t=0.5 and b=0.775.
		final float t = (float) Math.max(0, Math.min(1, (camY + 40.0) / 80.0));
		final float b = 0.55F + 0.45F * t;
		return new float[]{0.05F * b, 0.055F * b, 0.07F * b};
	}

	/**
	 * Tint, density and strength of the enclosing medium, blended between cave
	 * fog and underwater fog by their relative strengths.
	 */
	public static float[] medium(final View view, final double camY) {
		final float[] cave = caveTint(camY);
		final float medium = Math.max(view.cave, view.water);
		// Water's share of the stronger medium; 0 when neither is present, so pure cave tint is
		// used and there is no division by zero.
		final float wet = medium > 0 ? view.water / medium : 0.0F;
		return new float[]{lerp(cave[0], waterTint[0], wet), lerp(cave[1], waterTint[1], wet),
				lerp(cave[2], waterTint[2], wet), lerp(caveDensity, waterDensity, wet), medium};
	}

	/**
	 * The shape scalar's Z channel: the negated water strength while submerged,
	 * otherwise the sun warmth.
	 */
	public static float shapeZ(final View view) {
		// The sign carries the mode: negative means submerged, otherwise the value is warmth.
		return view.water > 0.001F ? -view.water : view.warmth;
	}

	/** Snapshot the current target values as the start of the next sub-tick span. */
	static void remember() {
		lastDensity = density;
		lastScale = scale;
		lastWarmth = warmth;
		lastBase = base;
		lastCave = cave;
		lastWater = water;
		lastOpen = open;
	}

	/** Clear the fog entirely — the mod is off, there is no level or player, or this is not an overworld sky. */
	static void clear() {
		density = 0;
		warmth = 0;
		rain = 0;
		thunder = 0;
		cave = 0;
		water = 0;
		// Snapshotting after zeroing stops the next frame easing back from the old values.
		remember();
	}

	private static float lerp(final float a, final float b, final float s) {
		return a + (b - a) * s;
	}

	/**
	 * Fog tint plus the horizon and zenith sky opacities, from the optical depth
	 * along a near-level ray and a steeper ray through the ground fog. Returns
	 * all zeros when there is too little fog or the camera is under water.
	 */
	public static float[] sky(final double camY) {
		final View f = view(1.0F);
		// Mostly submerged cameras get no sky fog, like very thin fog.
		if (f.density < 0.002F || f.water > 0.5F) {
			return new float[5];
		}
		final float[] tint = Fog.tint(hour, rain, thunder);
		// Converts density into an extinction rate per block for the optical-depth integral.
		final float k = f.density * 0.06F;
		final float h0 = (float) camY - f.base;
		// Floor of 0.5 keeps the exponential falloff from growing too steep.
		final float scale = Math.max(f.scale, 0.5F);
		// Cave fog hides the sky, so only the uncovered share counts.
		final float keep = 1.0F - f.cave;
		// Opacities are capped at 0.97 so the sky never turns fully opaque. A 0.02 slope over 512
		// blocks climbs about 10 blocks.
		final float horizon = Math.min(0.97F, 1.0F - (float) Math.exp(-column(k, h0, scale, 0.02F, 512F) * keep));
		final float zenith = Math.min(0.97F, 1.0F - (float) Math.exp(-column(k, h0, scale, 0.5F, 512F) * keep));
		return new float[]{tint[0], tint[1], tint[2], horizon, zenith};
	}

	/**
	 * Integrated optical depth of {@code k} along a ray from height {@code h0}
	 * over {@code len} blocks with slope {@code dy}, for a density falling off
	 * exponentially with height and held constant below -1.5 scale.
	 */
	private static float column(final float k, final float h0, final float scale, final float dy, final float len) {
		// Below this height the density stops growing, which bounds it at exp(1.5) times k.
		final float lowest = -1.5F * scale;
		final float h1 = h0 + dy * len;
		// A nearly flat ray would divide by a tiny dy, so its mean height is used instead.
		if (Math.abs(dy * len) < 0.001F * scale) {
			return k * len * (float) Math.exp(-Math.max(0.5F * (h0 + h1), lowest) / scale);
		}
		// Distance along the ray before it crosses the clamp height, kept within 0..len.
		final float cut = Math.max(0, Math.min(len, (lowest - h0) / dy));
		// A rising ray starts in the clamped band; a falling one ends in it.
		final float low = dy > 0 ? cut : len - cut;
		final float high = scale * (float) (Math.exp(-Math.max(h0, lowest) / scale)
				- Math.exp(-Math.max(h1, lowest) / scale)) / dy;
		// The constant band counts at the clamped density exp(1.5); the exponential part is
		// integrated in closed form.
		return k * ((float) Math.exp(1.5) * low + Math.max(high, 0));
	}
}
