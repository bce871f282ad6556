package dev.haze.client.render;

/** Writes mesh vertices, with or without UV and color, whichever the format holds. */
public interface MeshWriter {

    /**
     * Position-only form, for untextured formats.
     */
    void vertex(float x, float y, float z);

    /**
     * Use only with textured meshes.
     */
    void vertex(float x, float y, float z, float u, float v, float r, float g, float b, float a);
}
