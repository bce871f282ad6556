// Stand-in for the render API's sampler: how a bound texture is read.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter, boolean clampToEdge) {
}
