// Stand-in for the game's texture view: a texture as a pass draws onto or samples it.
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) {
}
