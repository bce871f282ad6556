// Stand-in for the game's OpenGL texture: a GPU texture with its GL name.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class GlTexture extends GpuTexture {
    private final int id;

    public GlTexture(String label, int width, int height, TextureFormat format, int id) {
        super(label, width, height, format);
        this.id = id;
    }

    public int glId() {
        return id;
    }
}
