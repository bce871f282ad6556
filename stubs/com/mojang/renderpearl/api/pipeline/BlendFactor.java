// Stand-in for the render API's blend factors.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor {
    ZERO,
    ONE,
    SRC_ALPHA,
    ONE_MINUS_SRC_ALPHA,
    DST_COLOR
}
