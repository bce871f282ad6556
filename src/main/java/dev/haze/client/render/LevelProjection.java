package dev.haze.client.render;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Holds the world-pass projection between the projection capture and the level render. */
public final class LevelProjection {

    private static final Matrix4f MATRIX = new Matrix4f();
    private static boolean captured;

    private LevelProjection() {}

    public static void capture(Matrix4fc projection) {
        MATRIX.set(projection);
        captured = true;
    }

    /** Takes the captured projection, or the given fallback when none was captured this frame. */
    public static float[] take(Matrix4fc fallback) {
        // Writes into a new array, so callers may keep or change the result freely.
        float[] result = (captured ? MATRIX : fallback).get(new float[16]);
        // Reset on every take, so a frame without a capture falls back instead of reusing last
        // frame's matrix.
        captured = false;
        return result;
    }
}
