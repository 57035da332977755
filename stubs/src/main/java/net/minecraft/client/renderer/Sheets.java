// Stand-in for the host class net.minecraft.client.renderer.Sheets: render types drawing from the texture atlases.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;

public final class Sheets {
    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return new RenderType("cutout_block_sheet", TextureAtlas.LOCATION_BLOCKS, VertexFormat.Mode.QUADS);
    }
}
