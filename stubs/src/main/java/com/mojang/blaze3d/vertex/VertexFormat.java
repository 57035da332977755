// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat: a named vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        LINES,
        DEBUG_LINE_STRIP,
        QUADS
    }
}
