// Stand-in for the game's dynamic uniforms: each draw's DynamicTransforms block, written as std140 bytes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public final class DynamicUniforms {
    /** Floats of { mat4 ModelViewMat; vec4 ColorModulator; vec3 ModelOffset; mat4 TextureMat; } in std140, the vec3 padded to four. */
    private static final int FLOATS = 40;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
            Matrix4fc textureMatrix) {
        float[] block = new float[FLOATS];
        modelView.get(block, 0);
        block[16] = colorModulator.x();
        block[17] = colorModulator.y();
        block[18] = colorModulator.z();
        block[19] = colorModulator.w();
        block[20] = modelOffset.x();
        block[21] = modelOffset.y();
        block[22] = modelOffset.z();
        textureMatrix.get(block, 24);
        ByteBuffer bytes = ByteBuffer.allocate(FLOATS * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asFloatBuffer().put(block);
        return RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", 128, bytes).slice();
    }

    /** Reads a DynamicTransforms block back from its bytes. */
    public static Transform read(GpuBufferSlice slice) {
        float[] block = new float[FLOATS];
        slice.bytes().asFloatBuffer().get(block);
        return new Transform(new Matrix4f().set(block), new Vector4f(block[16], block[17], block[18], block[19]),
                new Vector3f(block[20], block[21], block[22]), new Matrix4f().set(block, 24));
    }

    /** The values of one DynamicTransforms block. */
    public record Transform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
    }
}
