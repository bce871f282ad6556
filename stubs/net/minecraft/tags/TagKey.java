// Stand-in for Minecraft's tag key: the name of a group of fluids.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey(Identifier location) {
}
