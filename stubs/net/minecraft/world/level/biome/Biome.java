// Stand-in for Minecraft's biome: whether it rains there, its base temperature and its water colour.
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean precipitation;
    private final float baseTemperature;
    private final int waterColor;

    /** A biome; the water colour is packed 0xRRGGBB. */
    public Biome(boolean precipitation, float baseTemperature, int waterColor) {
        this.precipitation = precipitation;
        this.baseTemperature = baseTemperature;
        this.waterColor = waterColor;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public int getWaterColor() {
        return waterColor;
    }
}
