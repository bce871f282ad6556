package dev.haze.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The fog rules: morning curve, nightly roll, layer mixing, wetness and tint. */
class FogTest {
    /**
     * Tolerance for float results built from several multiplications.
     */
    static final float E = 1e-5f;

    @AfterEach
    void calm() {
        // Fog.squall is static and shared by every test, so it is reset here too; otherwise a test
        // that fails while it is set would leave a storm on for the next one.
        Fog.squall = false;
    }

    /**
     * The seventh argument is fixed at 1 and the eleventh at false; the others pass through in the
     * order of Conditions.
     */
    static Fog.Layer layer(long time, long seed, float rain, float wet, float humidity, boolean cold,
                           boolean morning, boolean rainMist, boolean swamp, boolean always) {
        return Fog.layer(new Fog.Conditions(time, seed, rain, wet, humidity, cold, 1f,
                morning, rainMist, swamp, false, always));
    }

    @Test
    void morningCurveRisesHoldsAndBurnsOffLaterWhenStronger() {
        // A strength of 0 gives no fog at any hour.
        assertEquals(0f, Fog.morningCurve(6f, 0f));
        assertEquals(0f, Fog.morningCurve(20.5f, 1f));          // evening: not yet
        float night = Fog.morningCurve(1f, 1f);
        assertTrue(night > 0f && night < Fog.morningCurve(3f, 1f));
        assertEquals(1f, Fog.morningCurve(5.5f, 1f), E);         // plateau from 05:30
        assertEquals(1f, Fog.morningCurve(7f, 1f), E);           // strong fog still full at 07:00
        float weak = Fog.morningCurve(7f, 0.3f);                 // weak fog already burning
        assertTrue(weak > 0f && weak < 1f);
        float late = Fog.morningCurve(9f, 1f);
        assertTrue(late > 0f && late < 1f);
        assertEquals(0f, Fog.morningCurve(10f, 1f));
    }

    @Test
    void nightlyRollIsFixedPerNightFailsAsOftenAsChanceSaysAndDewRaisesIt() {
        // One night runs from 18:00 to the next 18:00: that evening and the next morning share it.
        assertEquals(Fog.night(12000), Fog.night(24000 + 3000));
        // Ticks 0 and 24000, one day apart, fall in different nights and so get separate rolls.
        assertNotEquals(Fog.night(0), Fog.night(24000));
        assertEquals(0.31f, Fog.chance(0.5f, 0f, 1f), E);
        // Dew adds 0.4 here, so 0.31 becomes 0.71.
        assertEquals(0.71f, Fog.chance(0.5f, 0f, 1f, true), E);
        assertEquals(0.95f, Fog.chance(1f, 1f, 1f, true), E);
        for (boolean dewy : new boolean[]{false, true}) {
            int foggy = 0;
            // Runs 2000 nights of one seed; every roll must repeat exactly for the same inputs.
            for (long n = 0; n < 2000; n++) {
                float s = Fog.strength(42L, n, 0.5f, 0f, 1f, dewy);
                assertEquals(s, Fog.strength(42L, n, 0.5f, 0f, 1f, dewy));
                if (s > 0f) {
                    foggy++;
                    // A night that fogs is never thinner than 0.35 × 0.875 ≈ 0.306.
                    assertTrue(s >= 0.35f * 0.875f - E && s <= 1f);
                }
            }
            // The share of foggy nights must match the chance to within 0.04.
            assertEquals(Fog.chance(0.5f, 0f, 1f, dewy), foggy / 2000f, 0.04f);
        }
        assertEquals(0f, Fog.strength(42L, 7, 1f, 1f, 0f));      // frequency 0: never
    }

    @Test
    void layerMixesMorningRainAndSwampWithColdAndAlways() {
        // No humidity: nothing, even in rain, unless always-fog.
        assertSame(Fog.Layer.NONE, layer(6000, 1, 1f, 1f, 0f, false, true, true, true, false));
        Fog.Layer always = layer(6000, 1, 0f, 0f, 0f, false, false, true, true, true);
        assertEquals(Fog.ALWAYS, always.density(), E);
        // Scale is 0.6 + 0.4 × density, so full density gives a scale of 1.
        assertEquals(0.6f + 0.4f * Fog.ALWAYS, always.scale(), E);
        assertEquals(1f, always.ground());

        // Morning fog at 06:00 (plateau) on a night whose roll passes only as it is dewy.
        long seed = 0, n = Fog.night(0);
        // This searches for a seed whose roll fails without dew but passes with it; the cap of 999
        // keeps the loop finite.
        while (seed < 999 && (Fog.strength(seed, n, 0.8f, 0f, 1f) > 0f
                || Fog.strength(seed, n, 0.8f, 0f, 1f, true) == 0f)) seed++;
        float st = Fog.strength(seed, n, 0.8f, 0f, 1f, true);
        Fog.Layer morning = Fog.layer(new Fog.Conditions(0, seed, 0f, 0f, 0.8f, false, 1f,
                true, false, false, true, false));
        assertEquals(st, morning.density(), E);
        assertEquals(0.6f + 0.4f * st, morning.scale(), E);
        assertEquals(1f, morning.warmth(), E);

        // Rain mist is lofted fog with no sun glow; cold and a storm damp it.
        Fog.Layer rain = layer(0, 1, 1f, 0f, 1f, false, false, true, false, false);
        assertEquals(0.35f, rain.density(), E);
        assertEquals(0f, rain.ground());
        assertEquals(3f, rain.scale(), E);
        assertEquals(0f, rain.warmth());
        // Cold scales rain mist by 0.6: 0.35 × 0.6 = 0.21.
        assertEquals(0.21f, layer(0, 1, 1f, 0f, 1f, true, false, true, false, false).density(), E);
        Fog.squall = true;
        // A squall scales it by 0.25: 0.35 × 0.25 = 0.0875.
        assertEquals(0.0875f, layer(0, 1, 1f, 0f, 1f, false, false, true, false, false).density(), E);
        Fog.squall = false;

        // Swamp mist needs humidity 0.95 and thickens at night; with rain the larger one leads.
        assertEquals(0.22f, layer(6000, 1, 0f, 0f, 1f, false, false, false, true, false).density(), E);
        // Humidity 0.9 is below the 0.95 threshold, so there is no swamp mist even at night.
        assertSame(Fog.Layer.NONE, layer(18000, 1, 0f, 0f, 0.9f, false, false, false, true, false));
        Fog.Layer both = layer(18000, 1, 1f, 0f, 1f, false, false, true, true, false);
        // At night swamp mist is 0.34 and rain's 0.35 leads; ground is the swamp share of 0.69,
        // about 0.49, and scale grows with that share.
        assertEquals(0.35f, both.density(), E);
        assertEquals(0.34f / 0.69f, both.ground(), E);
        assertEquals(0.6f + 2.4f * 0.35f / 0.69f, both.scale(), E);
    }

    @Test
    void wetnessRisesInRainDriesSlowlyAndLingersAsMist() {
        // Full rain adds 1/2400 per step, so dry ground takes 2400 steps to soak.
        assertEquals(1f / 2400f, Fog.wetness(0f, 1f, true), 1e-7f);
        // Wetness is capped at 1.
        assertEquals(1f, Fog.wetness(0.9999f, 1f, true));
        // Drying takes 1/36000 per step, 15 times slower than wetting.
        assertEquals(0.5f - 1f / 36000f, Fog.wetness(0.5f, 0.1f, true), 1e-7f); // drizzle dries
        assertEquals(0.5f - 1f / 36000f, Fog.wetness(0.5f, 1f, false), 1e-7f);  // dry biome
        // Dry ground stays at 0 and never goes negative.
        assertEquals(0f, Fog.wetness(0f, 0f, false));
        // Soaked ground mists after rain, by night and day; drier ground only by night.
        assertEquals(0.4f, layer(18000, 1, 0f, 1f, 1f, false, false, true, false, false).density(), E);
        assertEquals(0.4f, layer(6000, 1, 0f, 1f, 1f, false, false, true, false, false).density(), E);
        // The density is 0.4 × 0.512, which equals 0.4 × 0.8³.
        assertEquals(0.4f * 0.512f, layer(18000, 1, 0f, 0.8f, 1f, false, false, true, false, false).density(), E);
        assertSame(Fog.Layer.NONE, layer(6000, 1, 0f, 0.8f, 1f, false, false, true, false, false));
    }

    @Test
    void tintDimsWithRainAndThunderAndTurnsSteelInStorms() {
        assertArrayEquals(new float[]{0.8f, 0.82f, 0.85f}, Fog.tint(12f, 0f), E);
        assertArrayEquals(new float[]{0.16f, 0.18f, 0.23f}, Fog.tint(0f, 0f), E);
        // Full rain scales the noon tint by 0.55: 0.8 × 0.55 = 0.44.
        assertArrayEquals(new float[]{0.44f, 0.451f, 0.4675f}, Fog.tint(12f, 1f), E);
        // Thunder then removes 70%: 0.44 × 0.3 = 0.132.
        assertArrayEquals(new float[]{0.132f, 0.1353f, 0.14025f}, Fog.tint(12f, 1f, 1f), E);
        Fog.squall = true;
        assertArrayEquals(new float[]{0.488f, 0.5404f, 0.619f}, Fog.tint(12f, 1f), E);
        // Thunder dims the overcast light by 60%, then the whole tint by 70%.
        float r = 0.44f + (0.4f * 0.52f - 0.44f) * 0.6f;
        assertEquals(r * 0.3f, Fog.tint(12f, 1f, 1f)[0], E);
    }
}
