// Stand-in for the game's vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.vertex.VertexFormat;

public final class DefaultVertexFormat {
    /** Three floats. */
    public static final VertexFormat POSITION = new VertexFormat("position", 12);
    /** Three floats, two floats of uv and four colour bytes. */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", 24);

    private DefaultVertexFormat() {
    }
}
