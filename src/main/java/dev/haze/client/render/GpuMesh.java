package dev.haze.client.render;

/** A static quad buffer, four vertices per quad so the shared index pattern indexes it. */
public final class GpuMesh {

    public final String name;
    public final boolean textured;
    /**
     * Vertex count requested at creation, not checked against what was written.
     */
    public final int vertices;

    /**
     * Holds the GPU buffer; null after close.
     */
    public Object handle;

    public GpuMesh(String name, boolean textured, int vertices) {
        this.name = name;
        this.textured = textured;
        this.vertices = vertices;
    }
}
