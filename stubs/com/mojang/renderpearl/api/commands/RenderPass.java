// Stand-in for the render API's render pass: records its pipeline, uniforms, buffers and draws,
// checks each draw as a GPU driver would, and prints one line for the pass when it closes.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;

public final class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuTextureView color;
    private final GpuTextureView depth;
    private final boolean clears;
    private final Map<String, Object> uniforms = new LinkedHashMap<>();
    private final List<Integer> draws = new ArrayList<>();
    private RenderPipeline pipeline;
    private GpuBufferSlice vertices;
    private GpuBuffer indices;
    private VertexFormat.IndexType indexType;
    private boolean closed;

    RenderPass(String label, GpuTextureView color, GpuTextureView depth, boolean clears) {
        this.label = label;
        this.color = color;
        this.depth = depth;
        this.clears = clears;
    }

    public void setPipeline(CompiledRenderPipeline compiled) {
        open();
        pipeline = compiled.pipeline();
    }

    public void setUniform(String name, GpuBufferSlice buffer) {
        open();
        uniforms.put(name, buffer);
    }

    /** Binds a texture for sampling; a texture the pass draws onto cannot be read in it. */
    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        open();
        if (texture.texture() == color.texture() || depth != null && texture.texture() == depth.texture()) {
            throw new IllegalStateException(name + " samples a texture the pass " + label + " draws onto");
        }
        uniforms.put(name, texture);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
        open();
        vertices = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        open();
        indices = buffer;
        indexType = type;
    }

    /** One indexed draw, refused when a uniform the pipeline reads or a buffer it needs is missing. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        open();
        if (pipeline == null || vertices == null || indices == null) {
            throw new IllegalStateException("draw in " + label + " without a pipeline, vertices or indices");
        }
        for (String name : pipeline.getUniforms().keySet()) {
            if (!uniforms.containsKey(name)) {
                throw new IllegalStateException("draw in " + label + " without uniform " + name);
            }
        }
        if ((firstIndex + indexCount) * indexType.bytes > indices.size() || vertices.buffer().isClosed()) {
            throw new IllegalStateException("draw in " + label + " reads past its index buffer or a closed buffer");
        }
        draws.add(indexCount);
    }

    public String label() {
        return label;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    /** The bound uniforms by name: buffer slices and texture views. */
    public Map<String, Object> uniforms() {
        return uniforms;
    }

    /** The values written into the bound DynamicTransforms block. */
    public DynamicUniforms.Transform transform() {
        return DynamicUniforms.read((GpuBufferSlice) uniforms.get("DynamicTransforms"));
    }

    /** The index count of each draw. */
    public List<Integer> draws() {
        return draws;
    }

    private void open() {
        if (closed) {
            throw new IllegalStateException("render pass " + label + " is closed");
        }
    }

    @Override
    public void close() {
        open();
        closed = true;
        StringBuilder line = new StringBuilder("[render] ").append(label).append(':');
        line.append(pipeline == null ? " no pipeline" : " pipeline " + pipeline);
        line.append(clears ? ", cleared" : "");
        line.append(", ").append(draws.stream().mapToInt(Integer::intValue).sum()).append(" indices");
        uniforms.forEach((name, value) -> {
            if (value instanceof GpuTextureView view) {
                line.append(", ").append(name).append(' ').append(view.texture().getLabel());
            } else if (name.equals("DynamicTransforms")) {
                var c = transform().colorModulator();
                line.append(String.format(java.util.Locale.ROOT, ", ColorModulator (%.3f, %.3f, %.3f, %.3f)", c.x, c.y, c.z, c.w));
            }
        });
        System.out.println(line);
    }
}
