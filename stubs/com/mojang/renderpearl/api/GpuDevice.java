// Stand-in for the render API's device: builds nothing on a GPU, keeps the render passes of the frame.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class GpuDevice {
    private final List<RenderPass> passes = new ArrayList<>();

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(passes);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(label.get(), usage, data);
    }

    /** The render passes opened since the frame began, in order. */
    public List<RenderPass> passes() {
        return passes;
    }
}
