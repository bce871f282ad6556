/*
 * Sets FogState's static fields directly and checks what its view, medium, caveTint and sky
 * functions derive from them. Each test starts from reset, which zeroes the fields, sets scale and
 * openness to 1, and calls remember so the previous and current snapshots agree. The interpolation
 * test snapshots one set of values with remember, writes a second set, and samples partial ticks,
 * including some outside 0 to 1. The expected figures are worked results of those functions, held
 * to within E.
 */
package dev.haze.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.haze.core.Fog;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** FogState's frame maths: interpolation, blocked view, medium blend and sky opacities. */
class FogStateTest {
    /**
     * Absolute tolerance for float comparisons, since the expected values are worked out by hand
     * and exact equality would fail on rounding.
     */
    static final float E = 1e-5f;

    @BeforeEach
    void reset() {
        FogState.density = FogState.warmth = FogState.base = 0f;
        FogState.cave = FogState.caveDensity = FogState.water = FogState.waterDensity = 0f;
        FogState.wetness = FogState.rain = FogState.thunder = FogState.hour = FogState.lod = 0f;
        FogState.scale = FogState.open = 1f;
        FogState.waterTint = new float[]{0.1f, 0.3f, 0.4f};
        FogState.wisps = false;
        Fog.squall = false;
        // Called last, so the previous snapshot holds these reset values and no easing carries
        // over from an earlier test.
        FogState.remember();
    }

    /**
     * Sets the fields the tests vary between snapshots; all the others keep their reset values.
     */
    static void set(float d, float scale, float warmth, float base, float cave, float water, float open) {
        FogState.density = d;
        FogState.scale = scale;
        FogState.warmth = warmth;
        FogState.base = base;
        FogState.cave = cave;
        FogState.water = water;
        FogState.open = open;
    }

    /**
     * Flattens a view into the order set uses, without openness, which the view folds into
     * density, cave and water.
     */
    static float[] at(float sub) {
        FogState.View v = FogState.view(sub);
        return new float[]{v.density(), v.scale(), v.warmth(), v.base(), v.cave(), v.water()};
    }

    @Test
    void viewEasesBetweenTicksAndABlockedViewFadesFogCaveAndWater() {
        set(0.2f, 2f, 0.4f, 60f, 0.2f, 0f, 1f);
        FogState.remember();
        set(0.4f, 4f, 0f, 70f, 0.6f, 0.8f, 0f);
        assertArrayEquals(new float[]{0.2f, 2f, 0.4f, 60f, 0.2f, 0f}, at(0f), E);
        // Half way: openness 0.5 halves density, cave and water but not the shape.
        assertArrayEquals(new float[]{0.15f, 3f, 0.2f, 65f, 0.2f, 0.2f}, at(0.5f), E);
        // At 1 the openness is 0, so density, cave and water drop to nothing while scale, warmth
        // and base reach the new values.
        assertArrayEquals(new float[]{0f, 4f, 0f, 70f, 0f, 0f}, at(1f), E);
        assertFalse(FogState.view(1f).visible());
        // Partial ticks above 1 or below 0 clamp to the ends.
        assertArrayEquals(at(1f), at(3f));
        assertArrayEquals(at(0f), at(-1f));
        FogState.clear();
        assertEquals(0f, FogState.view(0f).density());           // no easing back after clear
    }

    @Test
    void mediumBlendsCaveAndWaterByTheirShares() {
        FogState.caveDensity = 0.01f;
        FogState.waterDensity = 0.03f;
        float[] cave = FogState.caveTint(0);
        // With argument 0 in this state, the cave tint is a fixed colour scaled by 0.775.
        assertArrayEquals(new float[]{0.05f * 0.775f, 0.055f * 0.775f, 0.07f * 0.775f}, cave, E);
        // A cave share of 0.5 with no water gives the cave tint and density at strength 0.5.
        assertArrayEquals(new float[]{cave[0], cave[1], cave[2], 0.01f, 0.5f},
                FogState.medium(new FogState.View(0f, 1f, 0f, 0f, 0.5f, 0f), 0), E);
        // With water at 0.7 against cave at 0.2, the result is the water tint and density alone,
        // at strength 0.7.
        assertArrayEquals(new float[]{0.1f, 0.3f, 0.4f, 0.03f, 0.7f},
                FogState.medium(new FogState.View(0f, 1f, 0f, 0f, 0.2f, 0.7f), 0), E);
        // Neither medium: cave values, strength 0, no NaN.
        assertArrayEquals(new float[]{cave[0], cave[1], cave[2], 0.01f, 0f},
                FogState.medium(new FogState.View(0f, 1f, 0f, 0f, 0f, 0f), 0), E);
    }

    @Test
    void skyGivesTintAndHorizonThickerThanZenithCappedAndNoneUnderWater() {
        FogState.hour = 12f;
        FogState.rain = 1f;
        FogState.thunder = 0.5f;
        set(0.5f, 1f, 0f, 64f, 0f, 0f, 1f);                      // view(1) reads these
        // At 64 the camera sits on the fog base; sky[3] and sky[4] are the horizon and zenith
        // opacities.
        float[] sky = FogState.sky(64);
        assertArrayEquals(Fog.tint(12f, 1f, 0.5f), new float[]{sky[0], sky[1], sky[2]}, E);
        assertEquals(0.7768579f, sky[3], E);
        assertEquals(0.0582355f, sky[4], E);
        // Below the floor the rays start in the densest band; the horizon hits the cap.
        sky = FogState.sky(54);
        assertEquals(0.97f, sky[3], E);
        assertEquals(0.9222738f, sky[4], E);
        FogState.cave = 0.5f;                                    // cave covers half the sky
        assertEquals(0.5276208f, FogState.sky(64)[3], E);
        set(0.5f, 0.5f, 0f, 64f, 0f, 0f, 1f);
        float[] floor = FogState.sky(64);
        FogState.scale = 0.2f;                                   // scale floored at 0.5
        assertArrayEquals(floor, FogState.sky(64));
        // A water share of 0.6 zeroes all five values.
        FogState.water = 0.6f;
        assertArrayEquals(new float[5], FogState.sky(64));
        set(0.001f, 1f, 0f, 64f, 0f, 0f, 1f);
        assertArrayEquals(new float[5], FogState.sky(64));
    }
}
