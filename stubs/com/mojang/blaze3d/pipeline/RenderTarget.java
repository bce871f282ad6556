// Stand-in for the game's render target: a colour and a depth texture of one size, recreated on resize.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public abstract class RenderTarget {
    private final String label;
    private final TextureFormat colorFormat;
    private final TextureFormat depthFormat;
    public int width;
    public int height;
    private GpuTexture color;
    private GpuTexture depth;

    protected RenderTarget(String label, int width, int height, TextureFormat colorFormat, TextureFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
        resize(width, height);
    }

    /** Frees the textures and makes new ones of the given size. */
    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        color = new GpuTexture(label + " color", width, height, colorFormat);
        depth = new GpuTexture(label + " depth", width, height, depthFormat);
    }

    public void destroyBuffers() {
        if (color != null) {
            color.close();
            depth.close();
        }
    }

    public GpuTexture getColorTexture() {
        return color;
    }

    public GpuTexture getDepthTexture() {
        return depth;
    }

    public GpuTextureView getColorTextureView() {
        return new GpuTextureView(color);
    }

    public GpuTextureView getDepthTextureView() {
        return new GpuTextureView(depth);
    }

    /** Copies the other target's depth into this one's; both must have one size. */
    public void copyDepthFrom(RenderTarget other) {
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(other.depth, depth);
    }
}
