// Stand-in for the host class com.mojang.blaze3d.vertex.MeshData: the finished vertices of one immediate draw.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) {
}
