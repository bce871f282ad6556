// Stand-in for the game's vertex byte store: a fixed-size block of memory, freed on close.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer bytes;

    private ByteBufferBuilder(int capacity) {
        bytes = ByteBuffer.allocateDirect(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBufferBuilder exactlySized(int capacity) {
        return new ByteBufferBuilder(capacity);
    }

    ByteBuffer buffer() {
        if (bytes == null) {
            throw new IllegalStateException("byte buffer builder is closed");
        }
        return bytes;
    }

    @Override
    public void close() {
        bytes = null;
    }
}
