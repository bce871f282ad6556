// Stand-in for the game's GPU texture: a label, a size and a format, and the texture last copied into it.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width;
    private final int height;
    private final TextureFormat format;
    private boolean closed;
    /** The texture whose contents the last copy brought here, or null. */
    public GpuTexture copiedFrom;

    public GpuTexture(String label, int width, int height, TextureFormat format) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return label + " " + width + "x" + height + " " + format;
    }
}
