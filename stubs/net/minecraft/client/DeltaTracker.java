// Stand-in for Minecraft's frame timer: the share of the next tick a frame is drawn at.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    /**
     * The flag is ignored here; Minecraft gives 1 while ticking is frozen and the flag is false.
     */
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) {
        return partialTick;
    }
}
