// Stand-in for Minecraft's block type: one state, holding the fluid the block is made of.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState state;

    public Block(FluidState fluid) {
        this.state = new BlockState(this, fluid);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
