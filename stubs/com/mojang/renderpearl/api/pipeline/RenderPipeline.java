// Stand-in for the render API's pipeline description: shaders, uniforms, blending and vertex layout.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<String, UniformType> uniforms;

    private RenderPipeline(Builder from) {
        this.location = from.location;
        this.vertexShader = from.vertexShader;
        this.fragmentShader = from.fragmentShader;
        this.uniforms = Map.copyOf(from.uniforms);
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            snippet.layouts().forEach(builder::withBindGroupLayout);
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    /** Every uniform the pipeline's bind group layouts name. */
    public Map<String, UniformType> getUniforms() {
        return uniforms;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** A shared part of several pipelines: bind group layouts they all read. */
    public record Snippet(List<BindGroupLayout> layouts) {
    }

    /** Takes the whole description; the stand-in keeps what its render passes check. */
    public static final class Builder {
        private final Map<String, UniformType> uniforms = new HashMap<>();
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private PrimitiveTopology topology;

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            uniforms.putAll(layout.uniforms());
            return this;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        /** The pipeline, once it names its location, both shaders and its topology. */
        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || topology == null) {
                throw new IllegalStateException("pipeline " + location + " lacks its location, a shader or its topology");
            }
            return new RenderPipeline(this);
        }
    }
}
