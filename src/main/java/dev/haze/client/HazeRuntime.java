package dev.haze.client;

import dev.haze.client.gui.HazeSettingsScreen;
import dev.haze.config.HazeConfig;
import dev.haze.core.Fog;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Loader-independent runtime driving fog state and the two keybinds.
 */
public final class HazeRuntime {
	// Seed for the fog layer's variation.
	private static final long SEED = 1_212_242_501L;
	private static ClientLevel lastLevel;
	private static boolean voxy;

	/**
	 * Per-tick share of the gap closed toward the fog targets, so changes take hundreds of ticks.
	 */
	private static final float EASE = 0.01F;

	private HazeRuntime() {
	}

	/** Handle presses of the toggle and settings keys. */
	public static void beforeKeybinds() {
		final Minecraft mc = Minecraft.getInstance();
		final HazeConfig config = HazeClient.config();

		final KeyMapping toggle = HazeClient.toggleKey();
		// Drains every queued press; an even count of presses leaves the setting as it was.
		while (toggle != null && toggle.consumeClick()) {
			config.setEnabled(!config.enabled());
			HazeClient.saveConfig();
			if (mc.player != null) {
				Messages.overlay(mc.player, Texts.translatable(config.enabled() ? "haze.message.on" : "haze.message.off"));
			}
		}

		final KeyMapping settings = HazeClient.settingsKey();
		// Many presses in one tick open the screen only once.
		boolean open = false;
		while (settings != null && settings.consumeClick()) {
			open = true;
		}
		if (open) {
			HazeSettingsScreen.open(mc);
		}
	}

	public static void tick() {
		final Minecraft mc = Minecraft.getInstance();
		final ClientLevel level = mc.level;
		final HazeConfig config = HazeClient.config();

		if (level != null && mc.player != null && config.enabled() && SkyType.overworld(level)) {
			// A fresh world starts already at its target, so fog on join reads as
			// steady rather than sweeping in from zero.
			final boolean fresh = level != lastLevel;
			if (fresh) {
				// Mod presence is rechecked only on a level change, not every tick.
				Fog.squall = Compat.modLoaded("squall");
				voxy = Compat.modLoaded("voxy");
			}
			lastLevel = level;
			// Snapshot before the updates, so frames interpolate from last tick to this one.
			FogState.remember();

			final BlockPos feet = mc.player.blockPosition();
			final Biome biome = Rainfall.biome(level, feet);
			final float humidity = humidity(biome, Rainfall.key(level, feet));

			// Biome base temperature below 0.15 counts as cold.
			final boolean cold = biome.getBaseTemperature() < 0.15F;
			final float rain = level.getRainLevel(1.0F);
			final long time = Clock.time(level);
			if (fresh) {
				// Joining during heavy rain starts partly wet rather than dry.
				FogState.wetness = rain > 0.5F ? 0.6F : 0.0F;
			}
			FogState.wetness = Fog.wetness(FogState.wetness, rain, humidity > 0.0F);
			FogState.rain = rain;
			FogState.thunder = Fog.approach(FogState.thunder,
					level.getThunderLevel(1.0F), fresh ? 1.0F : 0.05F);
			FogState.hour = Fog.hour(time);
			FogState.wisps = config.wisps();
			// With Voxy present, pass on the render distance in blocks.
			FogState.lod = voxy ? Sight.viewDistance(mc) : 0.0F;

			final Fog.Layer layer = Fog.layer(new Fog.Conditions(
					time, SEED, rain, FogState.wetness, humidity, cold,
					config.frequency() / 100.0F, config.morningFog(), config.rainMist(),
					config.swampMist(),
					Fog.squall && Compat.dewyNight(time), config.alwaysFog()
			));

			final float density = layer.density() * config.intensity() / 100.0F;

			// The fog floor sits just below sea level and rises toward the
			// surrounding terrain, less so the more the layer hugs the ground.
			final float sea = level.getSeaLevel();
			final float terrain = terrain(level, mc.player.getX(), mc.player.getZ(), sea);
			// Example: sea 63, terrain 83, ground 0.5 gives 61 + 0.5 * 18 = 70.
			final float base = sea - 2.0F + (1.0F - layer.ground()) * Math.max(0.0F, terrain - sea - 2.0F);
			final float rate = fresh ? 1.0F : EASE;
			FogState.density = Fog.approach(FogState.density, density, rate);
			FogState.scale = Fog.approach(FogState.scale, layer.scale() * config.depth(), rate);
			FogState.warmth = Fog.approach(FogState.warmth, config.sunGlow() ? layer.warmth() : 0.0F, rate);
			// The fog floor eases at 0.02, twice as fast as the other layer values.
			FogState.base = Fog.approach(FogState.base, base, fresh ? 1.0F : 0.02F);

			final Vec3 eye = Sight.eye(mc.player);
			final boolean blocked = blocked(level, mc.player, eye);
			// Water only counts while the view is not already blocked.
			final boolean wet = !blocked && mc.player.isEyeInFluid(FluidTags.WATER);
			// Cave fog applies out of water, deep under cover with little sky light.
			final float cave = config.caveFog() && !wet ? underground(level, eye) : 0.0F;
			// The view eases closed while blocked and open again afterwards.
			FogState.open = Fog.approach(FogState.open, blocked ? 0.0F : 1.0F, fresh ? 1.0F : 0.3F);
			FogState.cave = Fog.approach(FogState.cave, cave, fresh ? 1.0F : 0.05F);
			// Cave density tracks intensity at once without easing.
			FogState.caveDensity = 0.012F * config.intensity() / 100.0F;

			final float submerged = wet && config.underwater() ? 1.0F : 0.0F;
			// The underwater tint and density are only recomputed while submerged.
			if (submerged > 0.0F) {
				water(level, eye, config.intensity() / 100.0F, fresh);
			}
			FogState.water = Fog.approach(FogState.water, submerged, fresh ? 1.0F : 0.25F);
			// A second snapshot makes the previous and current values equal, so the first frames
			// do not ease.
			if (fresh) {
				FogState.remember();
			}
			return;
		}
		// Tracking the level here too means returning to the overworld counts as fresh.
		lastLevel = level;
		FogState.clear();
	}

	/** Whether the view is blocked: eyes in lava, inside powder snow, or blinded. */
	static boolean blocked(final ClientLevel level, final Player player, final Vec3 eye) {
		return player.isEyeInFluid(FluidTags.LAVA)
				|| Sight.stuck(level.getBlockState(BlockPos.containing(eye.x, eye.y, eye.z)))
				|| Sight.blind(player);
	}

	/** Tint and density of the underwater fog from depth, sky light and biome water colour. */
	static void water(final ClientLevel level, final Vec3 eye, final float intensity, final boolean fresh) {
		final BlockPos eyePos = BlockPos.containing(eye.x, eye.y, eye.z);
		int depth = 0;
		final BlockPos.MutableBlockPos scan = eyePos.mutable();
		// Counts water blocks straight above the eyes, at most 64.
		while (depth < 64 && level.getFluidState(scan.move(0, 1, 0)).is(FluidTags.WATER)) {
			depth++;
		}
		// Fully deep at 40 blocks of water overhead.
		final float deep = smooth(0.0F, 40.0F, depth);
		final float sky = level.getBrightness(LightLayer.SKY, eyePos) / 15.0F;
		// Light never drops below 0.2, and daylight is floored at 0.15 so night water keeps some
		// colour.
		final float light = 0.2F + 0.8F * sky * Math.max(Fog.daylight(FogState.hour), 0.15F);

		final int color = BiomeColors.getAverageWaterColor(level, eyePos);
		// Splits packed 0xRRGGBB into channels from 0 to 1.
		final float[] water = {(color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F};
		final float[] shallow = {0.25F, 0.75F, 0.8F};
		final float[] abyss = {0.015F, 0.035F, 0.09F};
		for (int i = 0; i < 3; i++) {
			// Biome colour moved 35% toward the shallow tint and then scaled by 0.6.
			final float surface = (water[i] + (shallow[i] - water[i]) * 0.35F) * 0.6F;
			final float wet = surface + (abyss[i] - surface) * deep;
			final float target = wet * light;
			FogState.waterTint[i] = fresh ? target : Fog.approach(FogState.waterTint[i], target, 0.1F);
		}
		FogState.waterDensity = (0.010F + 0.025F * deep) * intensity;
	}

	/** Mean surface height over a 5x5 grid of loaded chunks around x/z, or the fallback if none are loaded. */
	static float terrain(final ClientLevel level, final double x, final double z, final float fallback) {
		float sum = 0.0F;
		int count = 0;
		for (int ox = -2; ox <= 2; ox++) {
			for (int oz = -2; oz <= 2; oz++) {
				// Samples lie 16 blocks apart, one per chunk column, 25 in total.
				final int px = (int) Math.floor(x + ox * 16.0);
				final int pz = (int) Math.floor(z + oz * 16.0);
				// Chunks that are not loaded are skipped so they do not pull the mean down.
				if (level.hasChunk(px >> 4, pz >> 4)) {
					sum += level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
					count++;
				}
			}
		}
		return count == 0 ? fallback : sum / count;
	}

	/** Cave fog strength: low sky light and several blocks of cover above the eyes. */
	static float underground(final ClientLevel level, final Vec3 eye) {
		final BlockPos pos = BlockPos.containing(eye.x, eye.y, eye.z);
		final float sky = level.getBrightness(LightLayer.SKY, pos);
		final float cover = level.getHeight(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()) - (float) eye.y;
		// Full strength needs sky light 0 and 12 or more blocks of cover; sky light 10 or cover of
		// 3 or less gives none.
		return (1.0F - smooth(0.0F, 10.0F, sky)) * smooth(3.0F, 12.0F, cover);
	}

	private static float smooth(final float edge0, final float edge1, final float x) {
		final float t = Math.max(0.0F, Math.min(1.0F, (x - edge0) / (edge1 - edge0)));
		// Hermite smoothstep; the edges must differ or the division produces NaN or infinity.
		return t * t * (3.0F - 2.0F * t);
	}

	/**
	 * 0 dry to 1 lush, from words in the biome key, so modded biomes are
	 * classified by name too.
	 */
	static float humidity(final Biome biome, final String key) {
		// Biomes without precipitation are always dry, whatever their name.
		if (!Rainfall.falls(biome)) {
			return 0.0F;
		}
		// Checks run in order, so the first word that matches sets the value.
		if (key.contains("swamp") || key.contains("mangrove")) {
			return 1.0F;
		}
		if (key.contains("jungle")) {
			return 0.9F;
		}
		if (key.contains("river") || key.contains("beach") || key.contains("ocean") || key.contains("shore")) {
			return 0.8F;
		}
		if (key.contains("forest") || key.contains("taiga") || key.contains("grove")) {
			return 0.7F;
		}
		return 0.5F;
	}
}
