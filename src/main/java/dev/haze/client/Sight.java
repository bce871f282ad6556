package dev.haze.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Player, block and option queries about what the camera can see, kept in one place.
 */
public final class Sight {
	private Sight() {
	}

	/** Cannot see: blindness or darkness. */
	public static boolean blind(final Player player) {
		// Darkness counts as blindness here.
		return player.hasEffect(MobEffects.BLINDNESS) || player.hasEffect(MobEffects.DARKNESS);
	}

	/** Where the eyes are. */
	public static Vec3 eye(final Player player) {
		return player.getEyePosition();
	}

	/** Whether the block is powder snow. */
	public static boolean stuck(final BlockState state) {
		return state.is(Blocks.POWDER_SNOW);
	}

	/** How far the terrain will be rendered, in blocks. */
	public static float viewDistance(final Minecraft mc) {
		// Render distance in chunks times 16 blocks per chunk.
		return mc.options.getEffectiveRenderDistance() * 16.0F;
	}
}
