// Stand-in for the game's built mesh: the packed vertex bytes, valid until closed.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public final class MeshData implements AutoCloseable {
    private ByteBuffer vertices;

    MeshData(ByteBuffer vertices) {
        this.vertices = vertices;
    }

    public ByteBuffer vertexBuffer() {
        if (vertices == null) {
            throw new IllegalStateException("mesh data is closed");
        }
        return vertices;
    }

    @Override
    public void close() {
        vertices = null;
    }
}
