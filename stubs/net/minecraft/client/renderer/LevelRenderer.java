// Stand-in for Minecraft's level renderer: the world pass onto the main target, then the weather.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** The clear sky colour, ARGB. */
    private static final int SKY = 0xFF78A7FF;

    private final Minecraft minecraft;
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public WeatherEffectRenderer weatherEffectRenderer() {
        return weatherEffectRenderer;
    }

    /** Draws the level seen from the camera (the view matrix turns world offsets from it into view space). */
    public void renderLevel(DeltaTracker deltaTracker, Vec3 camera, Matrix4f view, Matrix4f projection) {
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        // The world pass: there is no terrain to draw here, so the sky colour and the far plane stay.
        RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Level",
                main.getColorTextureView(), Optional.of(SKY), main.getDepthTextureView(), OptionalDouble.of(1.0)).close();
        weatherEffectRenderer.render(minecraft.level, camera, deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
