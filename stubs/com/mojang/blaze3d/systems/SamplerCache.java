// Stand-in for the game's sampler cache: one sampler per way of reading a texture.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

public final class SamplerCache {
    private final Map<FilterMode, GpuSampler> clamped = new EnumMap<>(FilterMode.class);

    public GpuSampler getClampToEdge(FilterMode filter) {
        return clamped.computeIfAbsent(filter, mode -> new GpuSampler(mode, true));
    }
}
