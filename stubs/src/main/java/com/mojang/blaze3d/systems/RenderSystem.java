// Stand-in for the host class com.mojang.blaze3d.systems.RenderSystem: keeps the render state immediate draws are recorded with.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    public static int depthFunc = GL11.GL_LEQUAL;
    public static boolean depthMask = true;
    public static boolean blend;
    private static Supplier<String> shader = () -> null;
    private static final Map<Integer, ResourceLocation> TEXTURES = new HashMap<>();

    private RenderSystem() {
    }

    public static void setShader(Supplier<String> shaderSupplier) {
        shader = shaderSupplier;
    }

    public static String shader() {
        return shader.get();
    }

    public static void depthFunc(int func) {
        depthFunc = func;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        TEXTURES.put(unit, texture);
    }

    /**
     * Gives the location set for the unit, or null when none; Minecraft's RenderSystem returns an
     * int texture id here, 0 when unset.
     */
    public static ResourceLocation getShaderTexture(int unit) {
        return TEXTURES.get(unit);
    }
}
