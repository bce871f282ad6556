// Stand-in for Minecraft's registry key: the identifier of one registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
    @Override
    public String toString() {
        return "ResourceKey[" + identifier + "]";
    }
}
