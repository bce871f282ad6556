// Stand-in for Minecraft's options: the key mappings the game handles and the render distance.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** Render distance in chunks. */
    public int renderDistance = 12;

    public int getEffectiveRenderDistance() {
        // Unlike the game, this ignores any server cap on the distance.
        return renderDistance;
    }
}
