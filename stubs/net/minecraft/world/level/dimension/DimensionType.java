// Stand-in for Minecraft's dimension type: which sky the dimension renders.
package net.minecraft.world.level.dimension;

public record DimensionType(Skybox skybox) {
    public static final DimensionType OVERWORLD = new DimensionType(Skybox.OVERWORLD);
    public static final DimensionType NETHER = new DimensionType(Skybox.NONE);

    public enum Skybox {
        NONE, OVERWORLD
    }
}
