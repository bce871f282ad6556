// Stand-in for Minecraft's weather renderer, which draws rain and snow after the world.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public class WeatherEffectRenderer {
    /** Rain and snow around the camera; this stand-in has no particles to draw, its start is where mods hook in. */
    public void render(ClientLevel level, Vec3 camera, float partialTick) {
    }
}
