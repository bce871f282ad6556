/*
 * Produces pseudo-random values two ways: a seeded stream, where each nextLong steps the state and
 * scrambles it through mix, and the stateless unit, which maps equal keys to equal values.
 */
package dev.haze.core;

/** SplitMix64-based random source. */
public final class Rng {
    private long state;

    public Rng(long seed) {
        state = seed;
    }

    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Stateless value in [0,1) from any key. */
    public static double unit(long key) {
        // The top 53 bits times 2^-53 fill a double's mantissa exactly, so the result lies in
        // [0,1).
        return (mix(key * 0x9E3779B97F4A7C15L + 7146057691288625177L) >>> 11) * 0x1.0p-53;
    }

    public long nextLong() {
        state += 0x9E3779B97F4A7C15L;
        return mix(state);
    }

    /** Value in [0,1). */
    public float nextFloat() {
        return (nextLong() >>> 40) * 0x1.0p-24f;
    }

    public float range(float min, float max) {
        return min + (max - min) * nextFloat();
    }

    /** Box-Muller standard normal (clamped away from log(0)). */
    public double gaussian() {
        // Clamping u to at least 1e-9 keeps the log finite when nextFloat returns 0.
        double u = Math.max(1e-9, nextFloat());
        double v = nextFloat();
        return Math.sqrt(-2.0 * Math.log(u)) * Math.cos(2.0 * Math.PI * v);
    }

    /** Uniform direction on the unit sphere. */
    public float[] unitVector() {
        // A uniform z and a uniform angle spread points evenly over the sphere.
        float z = range(-1f, 1f);
        float a = range(0f, (float) (Math.PI * 2.0));
        float r = (float) Math.sqrt(1f - z * z);
        return new float[]{r * (float) Math.cos(a), r * (float) Math.sin(a), z};
    }
}
