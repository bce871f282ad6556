// Stand-in for the render API's command encoder: opens render passes and copies textures.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public final class CommandEncoder {
    private final List<RenderPass> passes;

    public CommandEncoder(List<RenderPass> passes) {
        this.passes = passes;
    }

    /** A pass drawing onto the colour and (optional) depth views, clearing them when a value is given. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass(label.get(), color, depth, clearColor.isPresent() || clearDepth.isPresent());
        passes.add(pass);
        return pass;
    }

    /** Copies a whole texture into another of the same size and format; the copy is recorded on the destination. */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination) {
        if (source.isClosed() || destination.isClosed()) {
            throw new IllegalStateException("copy between closed textures");
        }
        if (source.getWidth() != destination.getWidth() || source.getHeight() != destination.getHeight()
                || source.getFormat() != destination.getFormat()) {
            throw new IllegalArgumentException("cannot copy " + source + " into " + destination);
        }
        destination.copiedFrom = source;
    }
}
