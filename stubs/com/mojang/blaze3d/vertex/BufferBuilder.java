// Stand-in for the game's vertex writer: packs vertices of one format into a byte store.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;

public final class BufferBuilder {
    private final ByteBufferBuilder store;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder store, PrimitiveTopology topology, VertexFormat format) {
        this.store = store;
        this.format = format;
    }

    /** Starts a vertex at a position; a full store throws BufferOverflowException. */
    public BufferBuilder addVertex(float x, float y, float z) {
        store.buffer().position(vertices * format.getVertexSize()).putFloat(x).putFloat(y).putFloat(z);
        vertices++;
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        store.buffer().putFloat(u).putFloat(v);
        return this;
    }

    public BufferBuilder setColor(float r, float g, float b, float a) {
        ByteBuffer bytes = store.buffer();
        for (float channel : new float[] {r, g, b, a}) {
            bytes.put((byte) Math.round(Math.max(0, Math.min(1, channel)) * 255));
        }
        return this;
    }

    /** The written vertices; throws when there are none. */
    public MeshData buildOrThrow() {
        if (vertices == 0) {
            throw new IllegalStateException("no vertices were written");
        }
        return new MeshData(store.buffer().slice(0, vertices * format.getVertexSize()));
    }
}
