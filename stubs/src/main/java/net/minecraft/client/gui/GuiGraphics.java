// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: records every fill, string and blit with its place, colour, tint, scissor and pose.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private int tint = -1;
    private int[] scissor;
    /** What was drawn, in order. */
    public final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    private void record(String kind, int x0, int y0, int x1, int y1, int color, String text, ResourceLocation texture) {
        draws.add(new Draw(kind, x0, y0, x1, y1, color, text, texture, scissor, new Matrix4f(pose.last().pose())));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill", Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, null, null);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", x, y, x + font.width(text), y + font.lineHeight, color, text, null);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture scaled to width x height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("blit", x, y, x + width, y + height, tint, null, texture);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        tint = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissor = new int[] {x0, y0, x1, y1};
    }

    public void disableScissor() {
        scissor = null;
    }

    /** One draw: kind fill, text or blit; its rectangle; colour (fill, text) or tint (blit) as ARGB; scissor {x0, y0, x1, y1} or null. */
    public record Draw(String kind, int x0, int y0, int x1, int y1, int color, String text, ResourceLocation texture,
            int[] scissor, Matrix4f pose) {
    }
}
