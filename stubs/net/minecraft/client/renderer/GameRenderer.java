// Stand-in for Minecraft's game renderer: the main render target, and each frame's camera and level render.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.joml.Matrix4f;

public class GameRenderer {
    private static final float FOV_DEGREES = 70.0F;
    private static final float NEAR = 0.05F;

    private final Minecraft minecraft;
    private final RenderTarget mainTarget = new TextureTarget("Main", 854, 480, TextureFormat.RGBA8, TextureFormat.DEPTH32);
    private final LevelRenderer levelRenderer;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.levelRenderer = new LevelRenderer(minecraft);
    }

    /** The framebuffer every frame draws onto; resize it as the window does. */
    public RenderTarget mainRenderTarget() {
        return mainTarget;
    }

    public LevelRenderer levelRenderer() {
        return levelRenderer;
    }

    /** One frame: the passes recorded for the last frame are dropped, then the level is drawn if there is one. */
    public void render(DeltaTracker deltaTracker) {
        RenderSystem.getDevice().passes().clear();
        LocalPlayer player = minecraft.player;
        if (minecraft.level == null || player == null) {
            return;
        }
        // Camera-relative view: yaw 0 faces +z while a view looks down -z, hence the half turn.
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(player.getXRot()))
                .rotateY((float) Math.toRadians(player.getYRot() + 180.0F));
        // The far plane lies four render distances out, as the game's does.
        float far = minecraft.options.getEffectiveRenderDistance() * 16 * 4.0F;
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(FOV_DEGREES),
                (float) mainTarget.width / mainTarget.height, NEAR, far);
        RenderSystem.setGlobals(mainTarget.width, mainTarget.height);
        RenderSystem.setProjectionMatrix(projection);
        levelRenderer.renderLevel(deltaTracker, player.getEyePosition(), view, projection);
    }
}
