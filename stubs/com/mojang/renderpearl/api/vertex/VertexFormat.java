// Stand-in for the render API's vertex format: its name and bytes per vertex.
package com.mojang.renderpearl.api.vertex;

public record VertexFormat(String name, int vertexSize) {
    public int getVertexSize() {
        return vertexSize;
    }

    /** Index widths of an index buffer. */
    public enum IndexType {
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }
    }
}
