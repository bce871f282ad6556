// Stand-in for the render API's compiled pipeline: a pipeline whose shaders were found.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
