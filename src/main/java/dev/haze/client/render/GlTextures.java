package dev.haze.client.render;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

/**
 * Unwraps the main target's backend textures to raw GL names. Only the GL backend is supported;
 * other textures fail with an exception.
 */
public final class GlTextures {

    private GlTextures() {}

    private static int name(GpuTexture texture) {
        int depth = 0;
        // Follow up to four wrapper layers that expose the underlying texture via getRealTexture.
        while (depth < 4 && !(texture instanceof GlTexture) && texture != null) {
            try {
                // A texture without a public getRealTexture method raises NoSuchMethodException,
                // reported as a non-GL texture.
                texture = (GpuTexture) texture.getClass().getMethod("getRealTexture").invoke(texture);
                depth++;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("not an OpenGL texture: " + texture.getClass().getName(), e);
            }
        }
        // Reached only with a GlTexture or after four unwrap steps, so anything else throws
        // ClassCastException.
        return ((GlTexture) texture).glId();
    }

    public static int mainColor() {
        return name(MainTarget.get().getColorTexture());
    }

    public static int mainDepth() {
        return name(MainTarget.get().getDepthTexture());
    }
}
