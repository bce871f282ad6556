// Stand-in for Minecraft's fluid state: the fluid in a block, known by its tag (none for air).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final TagKey fluid;

    /** The fluid of the given tag, or no fluid when the tag is null. */
    public FluidState(TagKey fluid) {
        this.fluid = fluid;
    }

    public boolean is(TagKey tag) {
        return fluid != null && fluid.equals(tag);
    }
}
