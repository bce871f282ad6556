/*
 * Turns GpuPipeline and GpuMesh descriptions into engine objects and draws with them. ready builds
 * a pipeline from the descriptor the first time it is called and stores it in its handle, then
 * reports whether its shaders compiled. draw assumes ready has returned true and issues one
 * indexed draw through the shared quad index buffer. mesh fills and uploads a vertex buffer once,
 * and close releases it. Handles and the render pass travel as Object and are cast back to engine
 * types here.
 */
package dev.haze.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Shared plumbing for the typed GPU wrappers. */
public final class Gpu {

    private Gpu() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("haze", path);
    }

    /**
     * Multiplies the destination colour by the source colour and discards the rest, so drawn
     * colours darken what is already there.
     */
    private static final BlendFunction MULTIPLY =
            new BlendFunction(BlendFactor.DST_COLOR, BlendFactor.ZERO);

    /**
     * The switch covers all four Blend constants, so adding a constant requires a new case here.
     */
    private static BlendFunction blend(GpuPipeline.Blend mode) {
        return switch (mode) {
            case ADDITIVE -> BlendFunction.ADDITIVE;
            case MULTIPLY -> MULTIPLY;
            case TRANSLUCENT -> BlendFunction.TRANSLUCENT;
            case PREMULTIPLIED -> BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA;
        };
    }

    private static VertexFormat format(boolean textured) {
        // Textured meshes carry position, UV and colour, and all others carry position only. The
        // MeshWriter overload used to fill a mesh must match this choice.
        return textured ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION;
    }

    /** Builds the pipeline the first time a frame needs it, and says whether draws can happen. */
    public static boolean ready(GpuPipeline pipeline) {
        // A pipeline is built once per descriptor; later calls skip straight to the compile check.
        if (pipeline.handle == null) {
            RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withLocation(id("pipeline/" + pipeline.name))
                    .withVertexShader(id("core/" + pipeline.vertex))
                    .withFragmentShader(id("core/" + pipeline.fragment))
                    .withColorTargetState(new ColorTargetState(blend(pipeline.blend)))
                    .withVertexBinding(0, format(pipeline.textured))
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false);
            // Only descriptors constructed with depth set get depth testing; all others draw
            // without a depth test.
            if (pipeline.depth) {
                // Tests against scene depth without writing it.
                builder.withDepthStencilState(new DepthStencilState(
                        CompareOp.GREATER_THAN_OR_EQUAL, false));
            }
            pipeline.handle = builder.build();
        }
        // The failed flag is neither read nor set here, so callers must act on the return value
        // themselves.
        return RenderSystem.getCompiledPipelineNullable((RenderPipeline) pipeline.handle) != null;
    }

    /** Draws one buffer through the shared quad index pattern and the Globals block. */
    public static void draw(
            Object pass,
            GpuPipeline pipeline,
            GpuMesh mesh,
            int indices,
            int baseVertex,
            Matrix4f modelView,
            Vector4f colorModulator,
            Vector3f modelOffset,
            Matrix4f textureMatrix) {
        // The caller must pass a RenderPass; any other type fails this cast.
        RenderPass typed = (RenderPass) pass;
        // This returns null until the shaders compile, so draw must only follow a successful ready
        // call.
        CompiledRenderPipeline compiled = RenderSystem.getCompiledPipelineNullable((RenderPipeline) pipeline.handle);
        RenderSystem.AutoStorageIndexBuffer sequential = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBufferSlice dynamic = RenderSystem.getDynamicUniforms()
                .writeTransform(modelView, colorModulator, modelOffset, textureMatrix);
        typed.setPipeline(compiled);
        RenderSystem.bindDefaultUniforms(typed);
        typed.setUniform("DynamicTransforms", dynamic);
        typed.setVertexBuffer(0, ((GpuBuffer) mesh.handle).slice());
        // Index count is six per quad, so drawing two quads takes 12. baseVertex shifts where in
        // the mesh those indices start reading.
        typed.setIndexBuffer(sequential.getBuffer(indices), sequential.type());
        typed.drawIndexed(indices, 1, 0, baseVertex, 0);
    }

    /** Uploads the vertices once into a static buffer. */
    public static GpuMesh mesh(String name, boolean textured, int vertices, Consumer<MeshWriter> fill) {
        GpuMesh mesh = new GpuMesh(name, textured, vertices);
        VertexFormat format = format(textured);
        // The buffer is sized for at least four vertices, so a request for 0 still reserves room
        // for one quad.
        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(format.getVertexSize() * Math.max(4, vertices))) {
            BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, format);
            // The writer feeds the builder directly; the caller must use the overload that matches
            // the chosen format.
            fill.accept(new MeshWriter() {
                @Override
                public void vertex(float x, float y, float z) {
                    builder.addVertex(x, y, z);
                }

                @Override
                public void vertex(
                        float x, float y, float z, float u, float v, float r, float g, float b, float a) {
                    builder.addVertex(x, y, z).setUv(u, v).setColor(r, g, b, a);
                }
            });
            try (MeshData data = builder.buildOrThrow()) {
                // The uploaded buffer becomes the mesh's handle, which draw and close later cast
                // back to GpuBuffer.
                mesh.handle = RenderSystem.getDevice()
                        .createBuffer(() -> name, 32, data.vertexBuffer());
            }
        }
        return mesh;
    }

    public static void close(GpuMesh mesh) {
        // A null mesh, or one already closed, is ignored. Clearing the handle makes a second call
        // do nothing.
        if (mesh != null && mesh.handle != null) {
            ((GpuBuffer) mesh.handle).close();
            mesh.handle = null;
        }
    }
}
