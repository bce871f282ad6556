package dev.haze.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Hands the frame's world-pass camera state to the fog draw, which vanilla runs later. */
public final class FrameView {

    private static final float[] VIEW = new float[16];
    private static final float[] PROJECTION = new float[16];
    private static double x, y, z;
    private static boolean fresh;

    private FrameView() {}

    /**
     * Copies both matrices into fixed buffers, so later changes to the caller's arrays don't reach
     * the fog pass; each needs at least 16 elements.
     */
    public static void set(double camX, double camY, double camZ, float[] view, float[] projection) {
        x = camX;
        y = camY;
        z = camZ;
        System.arraycopy(view, 0, VIEW, 0, 16);
        System.arraycopy(projection, 0, PROJECTION, 0, 16);
        fresh = true;
    }

    /** Runs the fog pass on the state of the last world pass, at most once. */
    public static void runFog() {
        if (!fresh) {
            return;
        }
        // Cleared before the pass runs, so a second weather render in the same frame, or a pass
        // that throws, never redraws stale state.
        fresh = false;
        // Passes a copy so the fog pass can't alter the buffer the next set overwrites.
        FogPass.run(MainTarget.get(), new Vec3(x, y, z), new Matrix4f().set(VIEW));
    }
}
