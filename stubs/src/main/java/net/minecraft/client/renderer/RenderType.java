// Stand-in for the host class net.minecraft.client.renderer.RenderType: names a draw batch (its texture and primitive mode).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * Render types here hold only a name, a texture and a mode and compare equal by value, whereas the
 * game's render types also carry GL state such as shader, blending and depth test.
 */
public record RenderType(String name, ResourceLocation texture, VertexFormat.Mode mode) {
    public static RenderType lines() {
        return new RenderType("lines", null, VertexFormat.Mode.LINES);
    }

    public static RenderType debugLineStrip(double width) {
        return new RenderType("debug_line_strip " + width, null, VertexFormat.Mode.DEBUG_LINE_STRIP);
    }

    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        return new RenderType("entity_translucent" + (outline ? " outline" : ""), texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType outline(ResourceLocation texture) {
        return new RenderType("outline", texture, VertexFormat.Mode.QUADS);
    }

    public static RenderType textSeeThrough(ResourceLocation texture) {
        return new RenderType("text_see_through", texture, VertexFormat.Mode.QUADS);
    }
}
