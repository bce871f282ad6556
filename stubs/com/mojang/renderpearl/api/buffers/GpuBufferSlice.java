// Stand-in for the render API's buffer slice: a range of a buffer bound as vertices or uniforms.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
    public ByteBuffer bytes() {
        return buffer.bytes(offset, length);
    }
}
