// Stand-in for the render API's depth test of a pipeline.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp test, boolean write) {
}
