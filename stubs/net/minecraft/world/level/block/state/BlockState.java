// Stand-in for Minecraft's block state: a placed block and its fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
