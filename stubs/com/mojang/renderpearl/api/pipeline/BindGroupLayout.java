// Stand-in for the render API's bind group layout: the named uniforms a pipeline reads.
package com.mojang.renderpearl.api.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BindGroupLayout {
    private final Map<String, UniformType> uniforms;

    private BindGroupLayout(Map<String, UniformType> uniforms) {
        this.uniforms = Map.copyOf(uniforms);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, UniformType> uniforms() {
        return uniforms;
    }

    public static final class Builder {
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(uniforms);
        }
    }
}
