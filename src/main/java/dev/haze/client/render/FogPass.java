/*
 * Draws fog as one fullscreen quad blended over the finished main framebuffer. run skips the frame
 * when the pass is disabled, the fog is not visible, or a shader pack is in use. Otherwise it
 * builds the pipeline if needed and copies scene depth into a private texture the shader samples.
 * It then uploads the quad once, packs the fog state into the dynamic-transform uniform slots and
 * issues a single indexed draw. The pipeline, depth copy and quad live in static fields and are
 * reused across frames. A shader that fails to compile, or any RuntimeException, sets broken, and
 * every later call returns at once.
 */
package dev.haze.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.haze.client.Compat;
import dev.haze.client.FogState;
import dev.haze.client.Frames;
import dev.haze.core.Fog;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws the fog as one fullscreen pass over the finished world, reading a copy of the scene
 * depth.
 */
public final class FogPass {

    private static final Logger LOGGER = LogManager.getLogger("haze");

    /**
     * This layout declares one combined image sampler named SceneDepth, the same name the pass
     * binds the depth copy to.
     */
    private static final BindGroupLayout DEPTH = BindGroupLayout.builder()
            .withUniform("SceneDepth", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();
    /**
     * The clock reference is taken when the class initialises; the shader's time value counts from
     * here.
     */
    private static final long START = System.nanoTime();

    private static RenderPipeline pipeline;
    private static TextureTarget copy;
    private static GpuMesh screen;
    /**
     * Set only by fail and never cleared here, so once true it keeps the pass off for the rest of
     * the run.
     */
    private static boolean broken;
    /**
     * Counts draws that finished without an exception; read through frames().
     */
    private static int frames;

    private FogPass() {
    }

    public static int frames() {
        return frames;
    }

    public static boolean broken() {
        return broken;
    }

    /**
     * Draws the fog into the main framebuffer. Any failure turns the pass off for good.
     */
    public static void run(RenderTarget main, Vec3 camera, Matrix4f view) {
        // The partial tick lets FogState interpolate between game ticks.
        float partial = Frames.partialTick(Minecraft.getInstance());
        FogState.View state = FogState.view(partial);
        // These checks sit outside the try block, so a skipped frame neither counts as a frame nor
        // disables the pass.
        if (broken || !state.visible() || Compat.shaderPackInUse()) {
            return;
        }
        try {
            // The pipeline is built once; every later frame only asks whether its shaders have
            // compiled.
            if (pipeline == null) {
                pipeline = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                        .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                        .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                        .withBindGroupLayout(DEPTH)
                        .withLocation(id("pipeline/fog"))
                        .withVertexShader(id("core/screen"))
                        .withFragmentShader(id("core/fog"))
                        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
                        .withVertexBinding(0, DefaultVertexFormat.POSITION)
                        .withPrimitiveTopology(PrimitiveTopology.QUADS)
                        .withCull(false)
                        .build();
            }
            // A null result means the shaders are not usable, which fail treats as permanent.
            CompiledRenderPipeline compiled = RenderSystem.getCompiledPipelineNullable(pipeline);
            if (compiled == null) {
                fail("its shader did not compile", null);
                return;
            }
            // The depth copy is refreshed before the pass binds it, because the shader samples the
            // copy while the pass has main's own depth texture attached.
            copyDepth(main);
            ensureScreen();

            float[] color = Fog.tint(FogState.hour, FogState.rain, FogState.thunder);
            float[] volume = FogState.medium(state, camera.y);
            // Hour 6 maps to angle 0, hour 12 to π/2 and hour 18 to π; the shader receives the
            // cosine and sine of this angle.
            float sunAngle = (FogState.hour - 6.0f) / 12.0f * (float) Math.PI;
            // Time is in seconds since START, wrapped at 3600 so the float keeps its precision;
            // after 3700 s the shader sees 100.
            float time = (System.nanoTime() - START) / 1e9f % 3600.0f;

            // The dynamic-transform block is reused as general data: colour plus density go in the
            // colour-modulator slot, and camera height above the fog base, scale and shape go in
            // the offset slot.
            Vector4f dynColor = new Vector4f(color[0], color[1], color[2], state.density());
            Vector3f dynFog = new Vector3f((float) camera.y - state.base(), state.scale(), FogState.shapeZ(state));
            // The extra matrix carries everything else, element by element. Camera x and z are
            // wrapped modulo 16384 to stay small in float; for example, x = 20000 becomes 3616,
            // and Java's % keeps the sign of negative coordinates.
            Matrix4f dynExtra = new Matrix4f()
                    .m00((float) Math.cos(sunAngle))
                    .m01((float) Math.sin(sunAngle))
                    .m10(FogState.wisps ? 1f : 0f)
                    .m11(time)
                    .m12((float) camera.y)
                    .m20((float) (camera.x % 16384.0))
                    .m21((float) (camera.z % 16384.0))
                    .m22(volume[4])
                    .m23(FogState.lod)
                    .m30(volume[0])
                    .m31(volume[1])
                    .m32(volume[2])
                    .m33(volume[3]);

            GpuBufferSlice dynamic = RenderSystem.getDynamicUniforms()
                    .writeTransform(view, dynColor, dynFog, dynExtra);
            // A shared index buffer for quads; six indices draw the single four-vertex quad as two
            // triangles.
            RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);

            // The pass targets main's colour and depth, and both empty optionals mean neither is
            // cleared, so the fog blends over the finished image.
            try (RenderPass pass = RenderSystem.getDevice()
                    .createCommandEncoder()
                    .createRenderPass(
                            () -> "Haze fog",
                            main.getColorTextureView(),
                            Optional.empty(),
                            main.getDepthTextureView(),
                            OptionalDouble.empty())) {
                pass.setPipeline(compiled);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", dynamic);
                pass.setUniform(
                        "SceneDepth",
                        copy.getDepthTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                // screen is non-null at this point because ensureScreen ran above; its handle
                // holds the uploaded GpuBuffer.
                pass.setVertexBuffer(0, ((GpuBuffer) screen.handle).slice());
                pass.setIndexBuffer(indices.getBuffer(6), indices.type());
                pass.drawIndexed(6, 1, 0, 0, 0);
            }
            // This count is reached only when the whole pass finished without throwing.
            frames++;
        } catch (RuntimeException ex) {
            // Only RuntimeException is caught here; errors of other kinds propagate to the caller.
            fail("drawing failed", ex);
        }
    }

    /** Copies the main depth into a texture the fog shader can sample, recreating it on resize. */
    private static void copyDepth(RenderTarget main) {
        // The copy is created on first use and rebuilt whenever main changes size, with the old
        // buffers destroyed first. Its formats match main's so the depth copy lines up.
        if (copy == null || copy.width != main.width || copy.height != main.height) {
            if (copy != null) {
                copy.destroyBuffers();
            }
            copy = new TextureTarget(
                    "Haze depth copy",
                    main.width,
                    main.height,
                    main.getColorTexture().getFormat(),
                    main.getDepthTexture().getFormat());
        }
        copy.copyDepthFrom(main);
    }

    private static void ensureScreen() {
        if (screen == null) {
            // The four corners of clip space cover the whole screen and are written in quad order.
            // The mesh is position-only, to match the pipeline's POSITION vertex binding.
            screen = Gpu.mesh("Haze screen", false, 4, writer -> {
                writer.vertex(-1f, -1f, 0f);
                writer.vertex(1f, -1f, 0f);
                writer.vertex(1f, 1f, 0f);
                writer.vertex(-1f, 1f, 0f);
            });
        }
    }

    /**
     * fail always disables the pass; the exception is logged with its stack trace only when one
     * was given.
     */
    private static void fail(String why, RuntimeException ex) {
        broken = true;
        if (ex == null) {
            LOGGER.error("Haze turned off fog: {}", why);
        } else {
            LOGGER.error("Haze turned off fog: {}", why, ex);
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("haze", path);
    }
}
