// Stand-in for the game's off-screen render target.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.TextureFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, TextureFormat colorFormat, TextureFormat depthFormat) {
        super(label, width, height, colorFormat, depthFormat);
    }
}
