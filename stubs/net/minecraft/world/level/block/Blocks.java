// Stand-in for Minecraft's block registry: air, the two fluids and powder snow.
package net.minecraft.world.level.block;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = new Block(new FluidState(null));
    public static final Block WATER = new Block(new FluidState(FluidTags.WATER));
    public static final Block LAVA = new Block(new FluidState(FluidTags.LAVA));
    public static final Block POWDER_SNOW = new Block(new FluidState(null));

    private Blocks() {
    }
}
