/*
 * Returns the game renderer's main render target, looked up from the client instance on every
 * call.
 */
package dev.haze.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

/**
 * The framebuffer every pass draws onto.
 */
public final class MainTarget {

    private MainTarget() {
    }

    public static RenderTarget get() {
        return Minecraft.getInstance().gameRenderer.mainRenderTarget();
    }
}
