// Stand-in for Minecraft's player: position, view angles, eyes and status effects, in a level.
package net.minecraft.world.entity.player;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player {
    /** Eye height of a standing player, in blocks above the feet. */
    public static final double EYE_HEIGHT = 1.62;

    private final Level level;
    private final Set<MobEffect> effects = new HashSet<>();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Player(Level level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The block at the feet. */
    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 getEyePosition() {
        // Always the standing eye height here; Minecraft lowers the eyes when the player crouches
        // or swims.
        return new Vec3(x, y + EYE_HEIGHT, z);
    }

    /** Whether the block at the eyes holds a fluid of the tag. */
    public boolean isEyeInFluid(TagKey tag) {
        Vec3 eye = getEyePosition();
        return level.getFluidState(BlockPos.containing(eye.x, eye.y, eye.z)).is(tag);
    }

    /** Yaw in degrees. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yaw) {
        yRot = yaw;
    }

    /** Pitch in degrees. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float pitch) {
        xRot = pitch;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.contains(effect);
    }

    public void addEffect(MobEffect effect) {
        effects.add(effect);
    }
}
