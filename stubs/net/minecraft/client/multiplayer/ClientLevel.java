// Stand-in for Minecraft's client-side level: the level the player is in, whose clock runs on.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public ClientLevel(DimensionType dimension) {
        super(dimension);
    }

    /** One tick of the world: the clock moves on by one. */
    public void tick() {
        setOverworldClockTime(getOverworldClockTime() + 1);
    }
}
