// Stand-in for the render API's GPU buffer: holds the bytes written into it.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GpuBuffer implements AutoCloseable {
    private final String label;
    private final ByteBuffer data;
    private boolean closed;

    /** A buffer of the given usage (vertex, index or uniform bits) holding a copy of the data. */
    public GpuBuffer(String label, int usage, ByteBuffer data) {
        this.label = label;
        this.data = ByteBuffer.allocate(data.remaining()).order(ByteOrder.LITTLE_ENDIAN);
        this.data.put(data.duplicate()).flip();
    }

    public int size() {
        return data.capacity();
    }

    /** length bytes from offset, little-endian as the GPU reads them. */
    public ByteBuffer bytes(int offset, int length) {
        if (closed) {
            throw new IllegalStateException("buffer " + label + " is closed");
        }
        return data.slice(offset, length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
