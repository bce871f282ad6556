// Stand-in for the game's render system: the device, the shared uniforms and index buffers, and
// the pipeline compiler, which fails a pipeline whose shader sources are not on the class path.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static GpuBufferSlice projection;
    private static GpuBufferSlice globals;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return QUAD_INDICES;
    }

    /** The compiled pipeline, or null when its vertex or fragment shader source cannot be found. */
    public static CompiledRenderPipeline getCompiledPipelineNullable(RenderPipeline pipeline) {
        boolean found = source(pipeline.getVertexShader(), "vsh") && source(pipeline.getFragmentShader(), "fsh");
        return found ? new CompiledRenderPipeline(pipeline) : null;
    }

    private static boolean source(Identifier shader, String kind) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = context != null ? context : RenderSystem.class.getClassLoader();
        return loader.getResource("assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + "." + kind) != null;
    }

    /** The projection every pass reads through its Projection block until the next call. */
    public static void setProjectionMatrix(Matrix4fc matrix) {
        projection = block("Projection", matrix.get(new float[16]));
    }

    /** The frame's shared values in the Globals block: the screen size in pixels. */
    public static void setGlobals(int screenWidth, int screenHeight) {
        globals = block("Globals", screenWidth, screenHeight);
    }

    /** Binds the Projection and Globals blocks, those set so far. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projection != null) {
            pass.setUniform("Projection", projection);
        }
        if (globals != null) {
            pass.setUniform("Globals", globals);
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static GpuBufferSlice block(String label, float... values) {
        ByteBuffer bytes = buffer(values.length * 4);
        for (float value : values) {
            bytes.putFloat(value);
        }
        return DEVICE.createBuffer(() -> label, 128, bytes.flip()).slice();
    }

    /** The shared index buffer that draws quads as two triangles each, grown as draws need. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;
        private int quads;

        /** A buffer holding at least the given number of indices. */
        public GpuBuffer getBuffer(int indices) {
            int needed = (indices + 5) / 6;
            if (buffer == null || needed > quads) {
                quads = Math.max(needed, quads * 2);
                ByteBuffer bytes = buffer(quads * 6 * 4);
                for (int quad = 0; quad < quads; quad++) {
                    int v = quad * 4;
                    bytes.putInt(v).putInt(v + 1).putInt(v + 2).putInt(v + 2).putInt(v + 3).putInt(v);
                }
                buffer = DEVICE.createBuffer(() -> "Quad indices", 64, bytes.flip());
            }
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
