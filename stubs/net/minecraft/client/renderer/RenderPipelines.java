// Stand-in for the game's pipeline registry: the snippet every pipeline starts from.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;

public final class RenderPipelines {
    /** Reads the Globals block. */
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet(List.of(BindGroupLayouts.GLOBALS));

    private RenderPipelines() {
    }
}
