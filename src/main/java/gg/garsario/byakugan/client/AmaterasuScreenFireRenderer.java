/*
 * Draws two Amaterasu fire quads straight to the screen on top of everything, with immediate-mode
 * render state instead of a buffer source. Each call sets the shader, the depth test, depth writes
 * and blending, draws one tilted quad per side, and then sets that render state back.
 */
package gg.garsario.byakugan.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class AmaterasuScreenFireRenderer {
    private static final ResourceLocation FIRE_SPRITE =
        ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "block/amaterasu_fire");

    private AmaterasuScreenFireRenderer() {
    }

    public static void render(PoseStack poseStack) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(FIRE_SPRITE);

        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        // ALWAYS together with depth writes off means the quads draw over whatever is already on
        // screen and leave the depth buffer untouched.
        RenderSystem.depthFunc(GL11.GL_ALWAYS);
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.setShaderTexture(0, sprite.atlasLocation());

        float spriteMinU = sprite.getU0();
        float spriteMaxU = sprite.getU1();
        float centerU = (spriteMinU + spriteMaxU) / 2.0f;
        float spriteMinV = sprite.getV0();
        float spriteMaxV = sprite.getV1();
        float centerV = (spriteMinV + spriteMaxV) / 2.0f;
        float shrink = sprite.uvShrinkRatio();
        // Each UV edge is pulled toward the sprite's centre by its shrink ratio, so sampling stays
        // inside the sprite's own area of the atlas.
        float minU = Mth.lerp(shrink, spriteMinU, centerU);
        float maxU = Mth.lerp(shrink, spriteMaxU, centerU);
        float minV = Mth.lerp(shrink, spriteMinV, centerV);
        float maxV = Mth.lerp(shrink, spriteMaxV, centerV);

        // side 0 gives the sign -1, which moves the quad +0.24 on x and turns it -10° about Y.
        // side 1 gives +1, which moves it -0.24 and turns it +10°, so the two quads mirror each
        // other.
        for (int side = 0; side < 2; side++) {
            poseStack.pushPose();
            poseStack.translate(-(side * 2 - 1) * 0.24f, -0.3f, 0.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees((side * 2 - 1) * 10.0f));

            Matrix4f matrix = poseStack.last().pose();
            BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
            );
            // The left vertices take maxU and the right ones take minU, which draws the sprite
            // mirrored horizontally. The 0.9 alpha, with blending on, lets the scene show through
            // faintly.
            buffer.addVertex(matrix, -0.5f, -0.5f, -0.5f)
                .setUv(maxU, maxV)
                .setColor(1.0f, 1.0f, 1.0f, 0.9f);
            buffer.addVertex(matrix, 0.5f, -0.5f, -0.5f)
                .setUv(minU, maxV)
                .setColor(1.0f, 1.0f, 1.0f, 0.9f);
            buffer.addVertex(matrix, 0.5f, 0.5f, -0.5f)
                .setUv(minU, minV)
                .setColor(1.0f, 1.0f, 1.0f, 0.9f);
            buffer.addVertex(matrix, -0.5f, 0.5f, -0.5f)
                .setUv(maxU, minV)
                .setColor(1.0f, 1.0f, 1.0f, 0.9f);
            // Each side is built and drawn at once, so the pose pushed for that side only affects
            // its own quad.
            BufferUploader.drawWithShader(buffer.buildOrThrow());
            poseStack.popPose();
        }

        // Restores fixed values, not saved ones: blending off, depth writes on and LEQUAL,
        // whatever state was active before the call.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }
}
