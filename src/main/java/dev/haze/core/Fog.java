package dev.haze.core;

/**
 * Morning fog, rain mist and swamp mist: computes a fog layer (density, height
 * scale, sun warmth, ground share) and the ambient tint from time and weather.
 */
public final class Fog {
    private Fog() {}

    /** Storm flag; damps rain mist and shifts the tint toward overcast. */
    public static boolean squall = false;

    public static final long DAY = 24000L;
    public static final float ALWAYS = 0.55f;

    /** Inputs for fog evaluation. */
    public record Conditions(
            long time, long seed, float rain, float wetness, float humidity, boolean cold,
            float frequency, boolean morning, boolean rainMist, boolean swampMist,
            boolean dewy, boolean always) {}

    /** Fog profile: density, height scale, sun warmth, ground share. */
    public record Layer(float density, float scale, float warmth, float ground) {
        public static final Layer NONE = new Layer(0f, 1f, 0f, 1f);
    }

    public static float hour(long time) {
        // Shifts by 6000 ticks so tick 0 maps to hour 6; e.g. time 18000 gives (24000 mod
        // 24000)/1000 = hour 0.
        return Math.floorMod(time + 6000, DAY) / 1000f;
    }

    public static long night(long time) {
        // Night index changes at tick 12000 of each day, so a whole evening-to-morning span shares
        // one index and one fog roll.
        return Math.floorDiv(time + 12000, DAY);
    }

    public static float chance(float humidity, float wetness, float frequency) {
        return chance(humidity, wetness, frequency, false);
    }

    public static float chance(float humidity, float wetness, float frequency,
                               boolean dewy) {
        float base = 0.12f + 0.38f * humidity + (dewy ? 0.4f : 0f);
        // Result is capped at 0.95; e.g. humidity 1, wetness 1, frequency 1 gives (0.5 + 0.45) =
        // 0.95, and dewy pushes past the cap.
        return clamp((base + 0.45f * wetness) * frequency, 0f, 0.95f);
    }

    /** Deterministic per-night fog strength; 0 when the night's roll fails. */
    public static float strength(long seed, long night, float humidity, float wetness,
                                 float frequency) {
        return strength(seed, night, humidity, wetness, frequency, false);
    }

    public static float strength(long seed, long night, float humidity, float wetness,
                                 float frequency, boolean dewy) {
        // Seeded by seed and night only, so the same night always yields the same roll on every
        // call.
        double roll = Rng.unit(seed ^ night * 25214903917L);
        float p = chance(humidity, wetness, frequency, dewy);
        // Roll in [0,1) below the chance means fog; chance 0 never passes.
        if (roll >= p) return 0f;
        // A second, differently mixed key keeps depth independent of the pass/fail roll.
        double depth = Rng.unit(seed + night * 2685821657736338717L);
        return clamp((float) (0.35 + 0.65 * depth) * (0.75f + 0.25f * humidity), 0f, 1f);
    }

    /** 0..1 fade envelope for the current hour: rise -> plateau -> burn off. */
    public static float morningCurve(float hour, float strength) {
        if (strength <= 0f) return 0f;
        // Rebases the hour to start at 20:00, so s runs 0..24 from evening; s 9.5 is 05:30.
        float s = ((hour - 20f) + 24f) % 24f;
        // Stronger fog lingers later: strength 1 burns from s 11.5 to 14, i.e. 07:30 to 10:00.
        float burnStart = 10.5f + strength;
        float burnEnd = 11.0f + 3f * strength;
        if (s < 9.5f) return smooth(1f, 9.5f, s);
        if (s < burnStart) return 1f;
        if (s < burnEnd) return 1f - smooth(burnStart, burnEnd, s);
        return 0f;
    }

    public static Layer layer(Conditions c) {
        // Zero humidity means no fog unless the always flag forces a floor.
        if (c.humidity() <= 0f && !c.always()) return Layer.NONE;
        float hour = hour(c.time());
        float morning = 0f;
        float strength = 0f;
        if (c.morning()) {
            strength = strength(c.seed(), night(c.time()), c.humidity(), c.wetness(),
                    c.frequency(), c.dewy());
            morning = morningCurve(hour, strength) * strength;
        }
        if (c.always()) {
            // Raising strength too widens the scale term below, not just the density.
            strength = Math.max(strength, ALWAYS);
            morning = Math.max(morning, ALWAYS);
        }
        float mist = 0f;
        if (c.rainMist()) {
            mist = (0.35f * (squall ? 0.25f : 1f) * c.rain()
                    + 0.4f * linger(c.wetness(), hour) * (1f - c.rain()))
                    * (0.5f + 0.5f * c.humidity());
        }
        float swamp = (c.swampMist() && c.humidity() >= 0.95f)
                ? 0.22f + 0.12f * nightness(hour) : 0f;
        float density = Math.max(morning, Math.max(mist, swamp));
        // The cold factor applies after the max, so it scales whichever source dominates.
        if (c.cold()) density *= 0.6f;
        // Returning here also keeps total nonzero for the ground share division that follows.
        if (density <= 0.001f) return Layer.NONE;
        float total = morning + mist + swamp;
        // Rain mist counts as lofted fog; ground share 1 means only morning and swamp fog.
        float groundShare = (morning + swamp) / total;
        // Pure rain mist gives scale near 3.0 + 0.4 * strength; pure ground fog 0.6 to 1.0.
        float scale = 0.6f + 0.4f * strength + 2.4f * (1f - groundShare);
        return new Layer(density, scale,
                morning > 0f ? sunWarmth(hour) : 0f, groundShare);
    }

    public static float linger(float wetness, float hour) {
        float w = clamp(wetness, 0f, 1f);
        // Cubic falloff keeps light wetness nearly mist-free; daylight burns it off once wetness
        // falls below about 0.9, while fresh soaking above 0.98 lingers.
        return w * w * w * (1f - daylight(hour) * smooth(0.02f, 0.1f, 1f - w));
    }

    public static float sunWarmth(float hour) {
        if (hour < 4.5f || hour > 10f) return 0f;
        return smooth(4.5f, 6f, hour) * (1f - smooth(7.5f, 10f, hour));
    }

    /** 0 at night, 1 around midday. */
    public static float daylight(float hour) {
        return smooth(4.5f, 7f, hour) * (1f - smooth(17f, 19.5f, hour));
    }

    /**
     * Ambient RGB tint for the hour, dimmed by rain.
     */
    public static float[] tint(float hour, float rain) {
        return tint(hour, rain, 0f);
    }

    /**
     * {@code thunder} (0..1) dims the overcast haze and darkens the result
     * by up to 70%.
     */
    public static float[] tint(float hour, float rain, float thunder) {
        float day = daylight(hour);
        float dim = 1f - 0.45f * rain;
        float r = (0.16f + 0.64f * day) * dim;   // night -> day
        float g = (0.18f + 0.64f * day) * dim;
        float bl = (0.23f + 0.62f * day) * dim;
        if (squall && rain > 0f) {               // overcast: cool steel haze
            float light = 0.25f + 0.75f * day;
            light *= 1f - 0.6f * thunder;        // thunder dims the haze
            float t = 0.6f * rain;
            r += (light * 0.52f - r) * t;        // toward the overcast palette
            g += (light * 0.60f - g) * t;
            bl += (light * 0.72f - bl) * t;
        }
        float storm = 1f - 0.7f * Math.max(0f, Math.min(1f, thunder));
        return new float[]{r * storm, g * storm, bl * storm};
    }

    public static float nightness(float hour) {
        if (hour >= 19f || hour < 5f) return 1f;
        if (hour < 8f) return 1f - smooth(5f, 8f, hour);
        if (hour > 16f) return smooth(16f, 19f, hour);
        return 0f;
    }

    /** Wetness rises while it rains and slowly dries otherwise. */
    public static float wetness(float wetness, float rain, boolean rainy) {
        // Full rain (1.0) fills wetness from 0 to 1 in 2400 calls; drying takes 36000 calls from 1
        // to 0.
        if (rainy && rain > 0.2f) return Math.min(1f, wetness + rain / 2400f);
        return Math.max(0f, wetness - 1f / 36000f);
    }

    /** current + (target - current) * rate, rate clamped to [0,1]. */
    public static float approach(float current, float target, float rate) {
        return current + (target - current) * clamp(rate, 0f, 1f);
    }

    static float smooth(float a, float b, float x) {
        // Requires a != b, otherwise the division is by zero.
        float t = clamp((x - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
