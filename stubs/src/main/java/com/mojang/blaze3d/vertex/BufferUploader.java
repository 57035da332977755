// Stand-in for the host class com.mojang.blaze3d.vertex.BufferUploader: records immediate draws with the render state they used.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class BufferUploader {
    /** Every immediate draw so far; the host reads and clears it. */
    public static final List<Draw> DRAWN = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(new Draw(mesh, RenderSystem.shader(), RenderSystem.getShaderTexture(0),
                RenderSystem.depthFunc, RenderSystem.depthMask, RenderSystem.blend));
    }

    public record Draw(MeshData mesh, String shader, ResourceLocation texture, int depthFunc, boolean depthMask,
            boolean blend) {
    }
}
