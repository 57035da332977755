// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: records the vertices written to it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final VertexFormat.Mode mode;
    public final VertexFormat format;
    public final List<Vertex> vertices = new ArrayList<>();
    private boolean built;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private Vertex current() {
        if (vertices.isEmpty() || built) {
            throw new IllegalStateException("Not building a vertex");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) {
            throw new IllegalStateException("Buffer already built");
        }
        // Starts a new vertex without checking that the previous one set every element of the
        // format. Minecraft's BufferBuilder does check this and throws on missing elements. An
        // unset colour stays -1.
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        // Stores the element whatever the format holds, where the real builder skips elements
        // absent from its format.
        current().overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.nx = x;
        vertex.ny = y;
        vertex.nz = z;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        built = true;
        return new MeshData(mode, format, List.copyOf(vertices));
    }

    /** One recorded vertex: position after the pose, then colour (ARGB), uv, packed overlay and light, normal. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = -1;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float nx;
        public float ny;
        public float nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format("(%.3f %.3f %.3f #%08X uv %.4f %.4f)", x, y, z, color, u, v);
        }
    }
}
