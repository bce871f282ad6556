// Stand-in for Minecraft's fluid tags: water and lava.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public final class FluidTags {
    public static final TagKey WATER = new TagKey(Identifier.fromNamespaceAndPath("minecraft", "water"));
    public static final TagKey LAVA = new TagKey(Identifier.fromNamespaceAndPath("minecraft", "lava"));

    private FluidTags() {
    }
}
