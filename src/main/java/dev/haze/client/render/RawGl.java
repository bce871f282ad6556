/*
 * Wraps direct OpenGL 3.2 calls for drawing outside the host renderer: it builds and caches shader
 * programs from bundled sources, uploads vertex meshes, issues indexed quad draws, and manages
 * off-screen framebuffers, textures, blits and uploads. usable() must run first with a current
 * context, because it fills the capability flags that decide whether sampler objects are used. A
 * Frame opened around the raw work saves the GL state these calls change and creates the shared
 * vertex array and samplers on first use. Frame.close() puts the saved state back. Draws read the
 * projection set by projection(), the shared vertex array and a quad index buffer grown on demand,
 * all held in static fields shared by every caller.
 */
package dev.haze.client.render;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Haze's own drawing in raw OpenGL: programs, meshes, off-screen targets and the GL state saved
 * around them.
 */
public final class RawGl {

    private static final Logger LOGGER = LogManager.getLogger("haze");

    /** Texture units this knows how to bind. */
    private static final int UNITS = 8;

    /** Bytes per vertex of the plain position-only layout. */
    private static final int PLAIN_STRIDE = 12;

    /** Bytes per vertex of the textured position, uv and colour layout. */
    private static final int TEXTURED_STRIDE = 24;

    /**
     * Tri-state cache: null until usable() first runs, then the result of the OpenGL 3.2 check,
     * which is never repeated.
     */
    private static Boolean usable;
    /**
     * True when OpenGL 3.3 or the sampler-object extension is present; it stays false until
     * usable() has seen a context, and while false every sampler-object call in draw and Frame is
     * skipped.
     */
    private static boolean samplerObjects;

    /**
     * Programs keyed by "vertex/fragment"; a failed build is stored as null so it is not retried
     * on every call.
     */
    private static final Map<String, Program> PROGRAMS = new HashMap<>();

    /**
     * Shared vertex array created by the first Frame; draw binds it and re-points its attributes
     * on every call, so one array serves every mesh.
     */
    private static int vao;
    /**
     * Element buffer of quad indices, 0 until ensureIndices first runs; it is bound while the
     * shared vertex array is bound, so it becomes part of that array's state.
     */
    private static int indexBuffer;
    /**
     * Number of quads the index buffer currently covers; starting at 0 forces a build on the first
     * draw.
     */
    private static int indexQuads;

    /** Sampler objects, one per {@link Filter}, made when sampler objects are available. */
    private static int samplerLinear;
    private static int samplerNearest;
    private static int samplerAtlas;

    /**
     * Column-major 4x4 matrix read by every draw as ProjMat, since glUniformMatrix4fv is called
     * without transpose.
     */
    private static final float[] PROJECTION = new float[16];

    private RawGl() {}

    // --- capabilities

    /** Whether this context supports OpenGL 3.2, which the raw paths need. Checked once. */
    public static boolean usable() {
        // Only the first call queries; later calls return the cached answer even if the context
        // has changed since.
        if (usable == null) {
            try {
                // GL.getCapabilities throws when no context is current on this thread, which lands
                // in the catch below and disables the raw paths.
                final GLCapabilities caps = GL.getCapabilities();
                usable = caps.OpenGL32;
                samplerObjects = caps.OpenGL33 || caps.GL_ARB_sampler_objects;
                if (!usable) LOGGER.warn("Haze needs OpenGL 3.2 for fog; it is off");
            } catch (final RuntimeException | LinkageError error) {
                usable = false;
                LOGGER.warn("Haze found no OpenGL context for fog; it is off");
            }
        }
        return usable;
    }

    /** Store the projection matrix used by later draws. */
    public static void projection(final float[] projection) {
        // Copies the 16 values, so the caller may reuse its array; a shorter array throws before
        // anything is copied.
        System.arraycopy(projection, 0, PROJECTION, 0, 16);
    }

    // --- programs

    /** A program we compiled ourselves, with its uniform locations cached. */
    public static final class Program {

        /**
         * GL program name; cached programs are never deleted here.
         */
        final int id;
        /**
         * Uniform locations by name, including -1 for names the program lacks.
         */
        final Map<String, Integer> uniforms = new HashMap<>();

        Program(final int id) {this.id = id;}

        /**
         * Each name is looked up once per program; a name the linker dropped returns -1 and is
         * cached too, so callers test for a negative location and skip the upload.
         */
        int uniform(final String name) {
            return this.uniforms.computeIfAbsent(name, n -> GL20.glGetUniformLocation(this.id, n));
        }
    }

    /** Compile and link a program from shaders/raw/, cached by name. Null on a missing source or failed build. */
    public static Program program(final String vertex, final String fragment) {
        final String key = vertex + "/" + fragment;
        // containsKey is used instead of a null check on get, because a failed build is cached as
        // null and must be returned without rebuilding.
        if (PROGRAMS.containsKey(key)) return PROGRAMS.get(key);

        Program program = null;
        int vs = 0;
        int fs = 0;
        try {
            // A missing file throws IOException while a compile error returns 0; either way the
            // finally block frees whichever shader was made.
            vs = compile(GL20.GL_VERTEX_SHADER, vertex + ".vsh");
            fs = compile(GL20.GL_FRAGMENT_SHADER, fragment + ".fsh");
            if (vs != 0 && fs != 0) {
                final int id = GL20.glCreateProgram();
                GL20.glAttachShader(id, vs);
                GL20.glAttachShader(id, fs);
                // Attribute and output locations must be bound before linking.
                GL20.glBindAttribLocation(id, 0, "Position");
                // Locations 0, 1 and 2 match the attribute pointers draw sets for position, UV and
                // colour.
                GL20.glBindAttribLocation(id, 1, "UV0");
                GL20.glBindAttribLocation(id, 2, "Color");
                // The fragment output goes to colour attachment 0, the only one the targets here
                // have.
                GL30.glBindFragDataLocation(id, 0, "fragColor");
                GL20.glLinkProgram(id);
                // Detaching after the link lets the deletes in finally free the shader objects at
                // once, as the linked program no longer holds them.
                GL20.glDetachShader(id, vs);
                GL20.glDetachShader(id, fs);
                // On link failure the program object is deleted and null is cached below.
                if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                    LOGGER.error("Haze shader {} did not link: {}", key, GL20.glGetProgramInfoLog(id));
                    GL20.glDeleteProgram(id);
                } else {
                    program = new Program(id);
                }
            }
        } catch (final IOException | RuntimeException error) {
            LOGGER.error("Haze shader {} could not be loaded", key, error);
        } finally {
            // Either shader may have compiled while the other failed or was missing, so each is
            // freed on its own.
            if (vs != 0) GL20.glDeleteShader(vs);
            if (fs != 0) GL20.glDeleteShader(fs);
        }
        // Reached on success and failure alike, so a null result also becomes the cached answer
        // for this key.
        PROGRAMS.put(key, program);
        return program;
    }

    /**
     * Reads UTF-8 source from the classpath under /assets/haze/shaders/raw/ and compiles it;
     * returns the shader name, 0 after a logged compile error, or throws IOException when the
     * resource is absent.
     */
    private static int compile(final int type, final String file) throws IOException {
        final String source;
        try (final InputStream in = RawGl.class.getResourceAsStream("/assets/haze/shaders/raw/" + file)) {
            if (in == null) throw new IOException("missing shader " + file);
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("Haze shader {} did not compile: {}", file, GL20.glGetShaderInfoLog(id));
            GL20.glDeleteShader(id);
            return 0;
        }
        return id;
    }

    // --- meshes

    /**
     * The handle haze keeps on its own mesh: a vertex buffer of a known layout.
     */
    public static final class Buffer {

        /**
         * Vertex buffer name; 0 is never stored, since mesh() sets the handle only after
         * generating a buffer.
         */
        final int id;
        /**
         * Chooses the 24- or 12-byte stride and whether draw enables the UV and colour attributes.
         */
        final boolean textured;

        Buffer(final int id, final boolean textured) {
            this.id = id;
            this.textured = textured;
        }
    }

    /**
     * Build a mesh from a filler that writes vertices straight into a direct buffer through a
     * {@link MeshWriter}; no per-vertex objects are allocated.
     */
    public static GpuMesh mesh(final String name, final boolean textured, final int vertices, final Consumer<MeshWriter> fill) {
        final GpuMesh mesh = new GpuMesh(name, textured, vertices);
        final int stride = textured ? TEXTURED_STRIDE : PLAIN_STRIDE;
        // Capacity is stride times max(4, vertices): a textured mesh of 100 vertices gets 2400
        // bytes; writing more vertices than declared overflows the buffer and throws, and finally
        // still frees it.
        final ByteBuffer bytes = MemoryUtil.memAlloc(stride * Math.max(4, vertices));
        try {
            fill.accept(new MeshWriter() {

                @Override
                public void vertex(final float x, final float y, final float z) {
                    // Three floats, 12 bytes, filling exactly one PLAIN_STRIDE vertex.
                    bytes.putFloat(x).putFloat(y).putFloat(z);
                }

                @Override
                public void vertex(final float x, final float y, final float z, final float u, final float v, final float red, final float green, final float blue, final float alpha) {
                    // Position 12 bytes, UV 8 bytes, colour 4 bytes: 24 bytes, with UV at offset
                    // 12 and colour at 20, the offsets draw uses.
                    bytes.putFloat(x).putFloat(y).putFloat(z)
                            .putFloat(u).putFloat(v)
                            .put(channel(red)).put(channel(green)).put(channel(blue)).put(channel(alpha));
                }
            });
            // Flipping limits the upload to the bytes written, so a filler that writes fewer
            // vertices than declared uploads only those.
            bytes.flip();

            // The previous array-buffer binding is restored, so building a mesh outside a Frame
            // leaves the caller's binding as it was.
            final int previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
            final int id = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, bytes, GL15.GL_STATIC_DRAW);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previous);
            // Set only after the upload; if the filler throws, no GL buffer has been generated and
            // the exception propagates.
            mesh.handle = new Buffer(id, textured);
        } finally {
            MemoryUtil.memFree(bytes);
        }
        return mesh;
    }

    /**
     * Clamps to 0..1 and scales to 0..255; the float narrows through int to byte, so 1.0 gives 255
     * stored as byte -1 (bits 0xFF), which GL reads back as unsigned 1.0, and 0.5 gives 127.
     */
    private static byte channel(final float value) {
        return (byte) (Math.max(0f, Math.min(1f, value)) * 255f);
    }

    /** Free the buffer a {@link GpuMesh} holds, if one was built. */
    public static void close(final GpuMesh mesh) {
        // Null is ignored and the handle is cleared, so a second close does nothing; a closed mesh
        // has no buffer left to draw.
        if (mesh != null && mesh.handle instanceof final Buffer buffer) {
            GL15.glDeleteBuffers(buffer.id);
            mesh.handle = null;
        }
    }

    // --- drawing

    /** Blend modes this class knows how to set up. */
    public enum Blend {NONE, ADDITIVE, MULTIPLY, TRANSLUCENT, PREMULTIPLIED, LIGHTEN}

    /**
     * Maps the pipeline blend onto this enum; the switch has no default, so it compiles only while
     * these four constants cover GpuPipeline.Blend, and NONE and LIGHTEN are never produced here.
     */
    public static Blend blend(final GpuPipeline.Blend blend) {
        return switch (blend) {
            case ADDITIVE -> Blend.ADDITIVE;
            case MULTIPLY -> Blend.MULTIPLY;
            case TRANSLUCENT -> Blend.TRANSLUCENT;
            case PREMULTIPLIED -> Blend.PREMULTIPLIED;
        };
    }

    /**
     * NONE only disables blending; every other mode also sets the equation to add, since the state
     * captured by Frame may hold a different one.
     */
    private static void applyBlend(final Blend blend) {
        if (blend == Blend.NONE) {
            GL11.glDisable(GL11.GL_BLEND);
            return;
        }
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendEquation(GL14.GL_FUNC_ADD);
        switch (blend) {
            // Result is source plus destination.
            case ADDITIVE -> GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
            // Result is source times destination, so white leaves the target unchanged.
            case MULTIPLY -> GL11.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_ZERO);
            // Colour is src*a + dst*(1-a) and alpha is a + dstAlpha*(1-a); with a = 0.25, a red
            // source over black gives red 0.25.
            case TRANSLUCENT -> GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Source colour is taken as already multiplied by its alpha.
            case PREMULTIPLIED -> GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Result is dst*src + dst, i.e. dst*(1+src), which only brightens.
            case LIGHTEN -> GL11.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_ONE);
            // Reached only by NONE, which has already returned above.
            default -> {}
        }
    }

    /** How a texture is sampled when sampler objects are available. */
    public enum Filter {LINEAR, NEAREST, ATLAS}

    /** A bound texture and how to sample it. */
    public record Sampler(String name, int texture, Filter filter) {}

    /**
     * Draw a mesh as indexed quads. The colour modulator is the {@code color} argument and the model
     * offset is set beside it as a uniform.
     */
    public static void draw(
        final Program program, final GpuMesh mesh, final int quads, final int baseVertex,
        final Blend blend, final boolean depthTest,
        final float[] modelView, final float[] color, final float[] offset, final float[] extra,
        final Sampler... samplers
    ) {
        // mesh.handle must be a Buffer made by mesh(); after close it is null and the draw fails
        // on the buffer id below.
        final Buffer buffer = (Buffer) mesh.handle;

        // Program, blend, depth and bindings set from here on are left in place for the enclosing
        // Frame to restore.
        GL20.glUseProgram(program.id);
        setMatrix(program, "ModelViewMat", modelView);
        setMatrix(program, "ProjMat", PROJECTION);
        // The extra matrix is uploaded as TextureMat when the program declares it.
        setMatrix(program, "TextureMat", extra);
        int at = program.uniform("ColorModulator");
        if (at >= 0) GL20.glUniform4f(at, color[0], color[1], color[2], color[3]);
        at = program.uniform("ModelOffset");
        if (at >= 0) GL20.glUniform3f(at, offset[0], offset[1], offset[2]);

        // Sampler i binds to unit i; Frame saves only UNITS units, so passing more than 8 samplers
        // leaves the higher units changed after close.
        for (int unit = 0; unit < samplers.length; unit++) {
            final Sampler sampler = samplers[unit];
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sampler.texture);
            // The sampler object overrides the texture's own filtering; without sampler objects
            // the texture's own parameters apply and the filter is ignored.
            if (samplerObjects) GL33.glBindSampler(unit, switch (sampler.filter) {
                case LINEAR -> samplerLinear;
                case NEAREST -> samplerNearest;
                case ATLAS -> samplerAtlas;
            });
            at = program.uniform(sampler.name);
            // A sampler uniform holds the unit index, not the texture name.
            if (at >= 0) GL20.glUniform1i(at, unit);
        }

        applyBlend(blend);
        if (depthTest) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
        } else {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
        // Depth is tested but never written.
        GL11.glDepthMask(false);

        // The shared array is bound first so the attribute pointers and the element binding below
        // go into it and not into the caller's array.
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer.id);
        final int stride = buffer.textured ? TEXTURED_STRIDE : PLAIN_STRIDE;
        GL20.glEnableVertexAttribArray(0);
        // Position is three floats at offset 0 in both layouts.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, stride, 0L);
        if (buffer.textured) {
            GL20.glEnableVertexAttribArray(1);
            GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, stride, 12L);
            GL20.glEnableVertexAttribArray(2);
            // Colour is four normalised unsigned bytes, so byte 255 arrives in the shader as 1.0.
            GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, stride, 20L);
        } else {
            // Disabled so pointers left from an earlier textured mesh are not read with the plain
            // layout.
            GL20.glDisableVertexAttribArray(1);
            GL20.glDisableVertexAttribArray(2);
        }

        // Runs after the shared array is bound, because the element binding inside ensureIndices
        // lands in whichever array is bound.
        ensureIndices(quads);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        // With quads 2 and baseVertex 8, indices 0,1,2,2,3,0,4,5,6,6,7,4 are drawn shifted by 8,
        // reaching vertices 8 to 15, so one buffer can hold several meshes.
        GL32.glDrawElementsBaseVertex(GL11.GL_TRIANGLES, quads * 6, GL11.GL_UNSIGNED_INT, 0L, baseVertex);
    }

    private static void setMatrix(final Program program, final String name, final float[] matrix) {
        final int at = program.uniform(name);
        // Absent uniforms are skipped, so a program need not declare every matrix.
        if (at >= 0) GL20.glUniformMatrix4fv(at, false, matrix);
    }

    /** One reusable index buffer of quads, grown on demand and never freed. */
    private static void ensureIndices(final int quads) {
        // The buffer already covers this many quads, so nothing is rebuilt.
        if (quads <= indexQuads) return;
        // Grows to at least 1024 quads and at least double the current size: a first draw of 10
        // quads builds 1024, and a later draw of 1500 builds 2048.
        final int size = Math.max(quads, Math.max(1024, indexQuads * 2));
        final IntBuffer indices = MemoryUtil.memAllocInt(size * 6);
        try {
            for (int q = 0; q < size; q++) {
                final int v = q * 4;
                // Quad q uses vertices 4q..4q+3 as two triangles, (v, v+1, v+2) and (v+2, v+3, v),
                // six indices per quad.
                indices.put(v).put(v + 1).put(v + 2).put(v + 2).put(v + 3).put(v);
            }
            indices.flip();
            // The same buffer name is kept; glBufferData replaces its storage.
            if (indexBuffer == 0) indexBuffer = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
            indexQuads = size;
        } finally {
            MemoryUtil.memFree(indices);
        }
    }

    // --- off-screen targets

    /**
     * A colour texture with an optional depth texture, held in a framebuffer owned by haze.
     */
    public static final class Target {

        /**
         * Size of the current attachments, written by ensure.
         */
        public int width;
        public int height;
        /**
         * Colour texture name, 0 while nothing is allocated.
         */
        public int color;
        /**
         * Depth texture name, 0 when the depth format is 0 or nothing is allocated.
         */
        public int depth;
        /**
         * Framebuffer name; 0 means unallocated or freed after a failure, which makes the next
         * ensure rebuild.
         */
        public int fbo;
        /**
         * Formats are remembered only to detect a change on the next ensure.
         */
        int colorFormat;
        int depthFormat;

        /** Allocate (or re-allocate on a size or format change) the attachments and a framebuffer holding them. */
        public void ensure(final int width, final int height, final int colorFormat, final int depthFormat) {
            // Nothing is rebuilt while a framebuffer exists with the same size and both formats.
            if (this.fbo != 0 && this.width == width && this.height == height
                && this.colorFormat == colorFormat && this.depthFormat == depthFormat) return;
            // Old objects are freed before the new size and formats are recorded.
            this.delete();
            this.width = width;
            this.height = height;
            this.colorFormat = colorFormat;
            this.depthFormat = depthFormat;

            // The caller's 2D texture binding is saved and restored below, since the allocation
            // binds each new texture.
            final int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);

            this.color = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.color);
            // RGBA16F takes float data; other colour formats take bytes.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, colorFormat, width, height, 0,
                GL11.GL_RGBA, colorFormat == GL30.GL_RGBA16F ? GL11.GL_FLOAT : GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            // Acts on the colour texture bound just above.
            plainParameters();

            // A depth format of 0 gives a colour-only target.
            if (depthFormat != 0) {
                this.depth = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.depth);
                // Combined depth-stencil formats need the depth-stencil format and packed type;
                // other depth formats take float depth components.
                final boolean stencil = hasStencil(depthFormat);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, depthFormat, width, height, 0,
                    stencil ? GL30.GL_DEPTH_STENCIL : GL11.GL_DEPTH_COMPONENT,
                    stencil ? GL30.GL_UNSIGNED_INT_24_8 : GL11.GL_FLOAT, (ByteBuffer) null);
                plainParameters();
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);

            // The caller's framebuffer binding is saved and restored before the completeness
            // result is acted on.
            final int previousFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            this.fbo = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.fbo);
            GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, this.color, 0);
            if (this.depth != 0) {
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                    hasStencil(depthFormat) ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, this.depth, 0);
            }
            // Completeness is checked while the new framebuffer is still bound.
            final int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousFbo);
            // On failure everything is deleted, leaving fbo at 0 so the next ensure retries, and
            // the exception reaches the caller.
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                this.delete();
                throw new IllegalStateException("framebuffer incomplete: 0x" + Integer.toHexString(status));
            }
        }

        /**
         * Handles already at 0 are skipped and all are reset to 0, so repeated calls do nothing
         * more; width, height and formats are kept.
         */
        public void delete() {
            if (this.fbo != 0) GL30.glDeleteFramebuffers(this.fbo);
            if (this.color != 0) GL11.glDeleteTextures(this.color);
            if (this.depth != 0) GL11.glDeleteTextures(this.depth);
            this.fbo = 0;
            this.color = 0;
            this.depth = 0;
        }
    }

    /**
     * Only these two formats carry stencil; every other depth format attaches as plain depth.
     */
    static boolean hasStencil(final int format) {
        return format == GL30.GL_DEPTH24_STENCIL8 || format == GL30.GL_DEPTH32F_STENCIL8;
    }

    /**
     * Applies to the texture bound to GL_TEXTURE_2D on the active unit; MAX_LEVEL 0 makes level 0
     * the only level, so the texture is complete even under a sampler with a mipmap filter such as
     * the atlas one.
     */
    private static void plainParameters() {
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
    }

    /** The internal format of a texture, queried rather than assumed. */
    public static int formatOf(final int texture) {
        // Binds the texture only for the query and restores the caller's binding; it must be a 2D
        // texture.
        final int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        final int format = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return format;
    }

    /** The pixel size of a texture, queried rather than assumed. */
    public static int[] sizeOf(final int texture) {
        // Returns {width, height} of level 0, restoring the caller's binding afterwards.
        final int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        final int[] size = {
            GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH),
            GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT)
        };
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return size;
    }

    /**
     * A framebuffer haze owns that wraps given colour and depth textures, such as the main target's.
     */
    public static final class Attached {

        /**
         * Framebuffer name, created on the first bind and then reused for every pair of textures.
         */
        int fbo;
        /**
         * -1 never equals a texture name, so the first bind always attaches.
         */
        int color = -1;
        int depth = -1;

        /** Framebuffer wrapping these textures, rebuilt only when one of them changes. */
        public int bind(final int colorTexture, final int depthTexture) {
            // Rebuilds when there is no framebuffer yet or either texture name differs from the
            // last successful bind.
            if (this.fbo == 0 || this.color != colorTexture || this.depth != depthTexture) {
                if (this.fbo == 0) this.fbo = GL30.glGenFramebuffers();
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.fbo);
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
                // The depth texture's format decides whether it goes to the combined depth-stencil
                // point or the depth point.
                final int format = formatOf(depthTexture);
                // Detach any combined depth-stencil attachment before attaching the new depth texture.
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, 0, 0);
                // Attached after the detach above, so a depth-only texture does not leave an older
                // stencil attachment behind.
                GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER,
                    hasStencil(format) ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthTexture, 0);
                final int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
                // The framebuffer stays bound and keeps its attachments; resetting color forces
                // the next call to rebuild.
                if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                    // Forget the textures so the next call rebuilds.
                    this.color = -1;
                    throw new IllegalStateException("main framebuffer incomplete: 0x" + Integer.toHexString(status));
                }
                this.color = colorTexture;
                this.depth = depthTexture;
            } else {
                // Unchanged textures only rebind the existing framebuffer.
                GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.fbo);
            }
            // In both branches the framebuffer is left bound as the draw target; the caller's
            // earlier binding is not restored here.
            return this.fbo;
        }
    }

    // --- the frame

    /**
     * The GL state the raw draws can disturb, captured on creation and put back on close.
     */
    public static final class Frame implements AutoCloseable {

        /**
         * GL program current when the Frame was opened.
         */
        private final int program;
        private final int vertexArray;
        private final int arrayBuffer;
        private final int drawFbo;
        private final int readFbo;
        private final int activeTexture;
        /**
         * 2D texture bound on each of the first UNITS units.
         */
        private final int[] textures = new int[UNITS];
        /**
         * Sampler on each unit, or 0 when sampler objects are unavailable.
         */
        private final int[] samplers = new int[UNITS];
        /**
         * x, y, width, height, as returned by GL_VIEWPORT.
         */
        private final int[] viewport = new int[4];

        private final boolean blend;
        private final int blendSrcRgb;
        private final int blendDstRgb;
        private final int blendSrcAlpha;
        private final int blendDstAlpha;
        private final int blendEquationRgb;
        private final int blendEquationAlpha;
        private final boolean depthTest;
        private final int depthFunc;
        private final boolean depthMask;

        private final boolean cull;
        private final boolean scissor;
        private final boolean stencil;
        private final boolean polygonOffset;
        private final boolean[] colorMask = new boolean[4];

        /**
         * Pixel-store settings and unpack buffer, captured because upload overwrites them.
         */
        private final int unpackAlignment;
        private final int unpackRowLength;
        private final int unpackSkipRows;
        private final int unpackSkipPixels;
        private final int unpackBuffer;

        /**
         * Captures everything before changing any state, so close returns exactly what the caller
         * had.
         */
        public Frame() {
            this.program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            this.vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
            this.arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
            this.drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            this.readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            this.activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);

            // Each unit is made active to read its bindings; the original active unit is restored
            // right after.
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                this.textures[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                // GL_SAMPLER_BINDING reports the sampler of the active unit, which is why the unit
                // is switched first.
                this.samplers[unit] = samplerObjects ? GL11.glGetInteger(GL33.GL_SAMPLER_BINDING) : 0;
            }
            GL13.glActiveTexture(this.activeTexture);

            // Stack memory is released when the try block ends.
            try (final MemoryStack stack = MemoryStack.stackPush()) {
                final IntBuffer v = stack.mallocInt(4);
                GL11.glGetIntegerv(GL11.GL_VIEWPORT, v);
                v.get(this.viewport);

                final ByteBuffer mask = stack.malloc(4);
                GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
                // GL writes one byte per channel; any nonzero byte means writes are enabled.
                for (int i = 0; i < 4; i++) this.colorMask[i] = mask.get(i) != 0;
            }

            this.blend = GL11.glIsEnabled(GL11.GL_BLEND);
            this.blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            this.blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            this.blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
            this.blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
            this.blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
            this.blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
            this.depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            this.depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
            this.depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            this.cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            this.scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            this.stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
            this.polygonOffset = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);

            this.unpackAlignment = GL11.glGetInteger(GL11.GL_UNPACK_ALIGNMENT);
            this.unpackRowLength = GL11.glGetInteger(GL11.GL_UNPACK_ROW_LENGTH);
            this.unpackSkipRows = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_ROWS);
            this.unpackSkipPixels = GL11.glGetInteger(GL11.GL_UNPACK_SKIP_PIXELS);
            this.unpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);

            // Shared objects are created on first use.
            if (vao == 0) vao = GL30.glGenVertexArrays();
            // Testing samplerLinear alone covers all three, since they are always created
            // together.
            if (samplerObjects && samplerLinear == 0) {
                samplerLinear = sampler(GL11.GL_LINEAR, GL11.GL_LINEAR);
                samplerNearest = sampler(GL11.GL_NEAREST, GL11.GL_NEAREST);
                // Nearest filtering with nearest mip selection when minifying, plain nearest when
                // magnifying.
                samplerAtlas = sampler(GL11.GL_NEAREST_MIPMAP_NEAREST, GL11.GL_NEAREST);
            }

            // Start the raw draws from a plain state.
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
            // All channels are written by the raw draws, whatever mask the caller had.
            GL11.glColorMask(true, true, true, true);

            // Texture uploads read client memory, so no pixel unpack buffer may stay bound.
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        }

        @Override
        public void close() {
            // Restore order matters only for the active unit, which goes back after the per-unit
            // loop.
            GL20.glUseProgram(this.program);

            // Restoring the vertex array also restores the caller's element binding, which draw
            // changed only inside the shared array.
            GL30.glBindVertexArray(this.vertexArray);
            // The array-buffer binding is not part of vertex array state, so it is restored on its
            // own.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, this.arrayBuffer);

            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.drawFbo);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, this.readFbo);

            // Restores the texture and sampler of each saved unit.
            for (int unit = 0; unit < UNITS; unit++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textures[unit]);
                if (samplerObjects) GL33.glBindSampler(unit, this.samplers[unit]);
            }
            GL13.glActiveTexture(this.activeTexture);

            // target() changes the viewport, so it is put back here.
            GL11.glViewport(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);

            set(GL11.GL_BLEND, this.blend);
            // All four factors go back separately, which also covers state first set with
            // glBlendFunc.
            GL14.glBlendFuncSeparate(this.blendSrcRgb, this.blendDstRgb, this.blendSrcAlpha, this.blendDstAlpha);
            GL20.glBlendEquationSeparate(this.blendEquationRgb, this.blendEquationAlpha);
            set(GL11.GL_DEPTH_TEST, this.depthTest);
            GL11.glDepthFunc(this.depthFunc);
            // draw turns depth writes off, so the captured mask is needed here.
            GL11.glDepthMask(this.depthMask);
            set(GL11.GL_CULL_FACE, this.cull);
            set(GL11.GL_SCISSOR_TEST, this.scissor);
            set(GL11.GL_STENCIL_TEST, this.stencil);
            set(GL11.GL_POLYGON_OFFSET_FILL, this.polygonOffset);
            GL11.glColorMask(this.colorMask[0], this.colorMask[1], this.colorMask[2], this.colorMask[3]);

            // upload sets these to tight packing; the caller's values come back here.
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, this.unpackAlignment);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, this.unpackRowLength);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, this.unpackSkipRows);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, this.unpackSkipPixels);
            // Rebinds the caller's pixel unpack buffer, which the constructor cleared.
            GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, this.unpackBuffer);
        }

        private static void set(final int capability, final boolean on) {
            if (on) GL11.glEnable(capability);
            else GL11.glDisable(capability);
        }
    }

    /**
     * Clamp wrapping matches plainParameters; compare mode 0 (GL_NONE) turns depth comparison off,
     * so depth textures read as plain values through these samplers.
     */
    private static int sampler(final int min, final int mag) {
        final int id = GL33.glGenSamplers();
        GL33.glSamplerParameteri(id, GL11.GL_TEXTURE_MIN_FILTER, min);
        GL33.glSamplerParameteri(id, GL11.GL_TEXTURE_MAG_FILTER, mag);
        GL33.glSamplerParameteri(id, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL33.glSamplerParameteri(id, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL33.glSamplerParameteri(id, GL14.GL_TEXTURE_COMPARE_MODE, 0);
        return id;
    }

    // --- blits and readbacks

    /** Bind a framebuffer as the draw target and size the viewport to it. */
    public static void target(final int fbo, final int width, final int height) {
        // The framebuffer stays bound after the call; the viewport covers it from (0, 0).
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo);
        GL11.glViewport(0, 0, width, height);
    }

    /**
     * Clears only the colour of the bound draw framebuffer; the clear colour stays set afterwards.
     */
    public static void clear(final float r, final float g, final float b, final float a) {
        GL11.glClearColor(r, g, b, a);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /** Blit colour and depth between framebuffers. */
    public static void copy(final int from, final int to, final int width, final int height) {
        // Copies the same rectangle from (0, 0) without scaling and leaves both framebuffers bound
        // for reading and drawing.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to);
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
            GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        // Depth goes in its own blit; GL accepts depth blits only with GL_NEAREST.
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
            GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
    }

    /**
     * A GL_NEAREST RGBA8 colour texture, created when {@code texture} is 0 and filled by
     * {@link #upload}.
     */
    public static int texture(final int texture, final int width, final int height) {
        // A nonzero texture is returned as is, and width and height are then ignored.
        final int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        final int id;
        if (texture == 0) {
            id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            // Allocated without data, so its contents are undefined until upload fills them.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            plainParameters();
        } else {
            id = texture;
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return id;
    }

    /** Upload rows of RGBA pixels into a texture, starting at row {@code y}. */
    public static void upload(final int texture, final int y, final int width, final int rows, final IntBuffer pixels) {
        // The caller's binding is restored afterwards.
        final int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        // Tight rows: RGBA bytes are 4 per pixel, so alignment 4 never pads, and row length 0
        // means each row is exactly width pixels; width 256 and rows 16 reads 4096 ints.
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        // Always writes from column 0 across the full width, covering rows y to y + rows - 1.
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, y, width, rows,
            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
    }

    public static void deleteTexture(final int texture) {
        // 0 is skipped, so an unallocated texture can be passed.
        if (texture != 0) GL11.glDeleteTextures(texture);
    }
}
