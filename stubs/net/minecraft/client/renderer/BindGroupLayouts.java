// Stand-in for the game's shared bind group layouts: the uniform blocks most pipelines read.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = block("Globals");
    public static final BindGroupLayout PROJECTION = block("Projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = block("DynamicTransforms");

    private BindGroupLayouts() {
    }

    private static BindGroupLayout block(String name) {
        return BindGroupLayout.builder().withUniform(name, UniformType.UNIFORM_BUFFER).build();
    }
}
