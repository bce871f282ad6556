// Stand-in for the render API's primitive kinds.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    /** Four vertices a quad, drawn as two triangles through six indices. */
    QUADS
}
