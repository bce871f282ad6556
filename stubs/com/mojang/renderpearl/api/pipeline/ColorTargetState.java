// Stand-in for the render API's colour target state of a pipeline.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
