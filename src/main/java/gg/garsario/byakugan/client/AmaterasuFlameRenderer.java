/*
 * Draws Amaterasu flames on an entity as a stack of camera-facing quads from the block atlas
 * sprite. The quads are scaled to the entity's width and stacked until they cover its height. Each
 * layer is narrower, sits higher and lies a little further back than the one before it, and the
 * texture is mirrored in pairs so the flames don't repeat visibly.
 */
package gg.garsario.byakugan.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public final class AmaterasuFlameRenderer {
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "block/amaterasu_fire");

    private AmaterasuFlameRenderer() {
    }

    public static void render(
        PoseStack poseStack,
        MultiBufferSource buffer,
        Entity entity,
        Quaternionf cameraRotation
    ) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
            .apply(TEXTURE);
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        poseStack.pushPose();
        // A 0.6-wide, 1.8-tall entity gives scale 0.84, so the remaining height in scaled units is
        // 1.8 / 0.84 ≈ 2.14.
        float scale = entity.getBbWidth() * 1.4f;
        poseStack.scale(scale, scale, scale);

        float halfWidth = 0.5f;
        float remainingHeight = entity.getBbHeight() / scale;
        float yOffset = 0.0f;
        float depth = 0.0f;
        int i = 0;
        poseStack.mulPose(cameraRotation);
        // The translate comes after the camera rotation, so the z push is along the view
        // direction. With 2.14, (int) truncates to 2, giving z = 0.3 - 0.04 = 0.26.
        poseStack.translate(0.0f, 0.0f, 0.3f - (int) remainingHeight * 0.02f);

        VertexConsumer consumer = buffer.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        // Stack narrowing flame quads until the entity's height is covered, mirroring every second pair
        while (remainingHeight > 0.0f) {
            // i / 2 % 2 is 0 for i = 0,1, then 1 for 2,3, then 0 for 4,5, so u is swapped every
            // second pair of quads.
            boolean flip = i / 2 % 2 == 0;
            float left = flip ? sprite.getU1() : sprite.getU0();
            float right = flip ? sprite.getU0() : sprite.getU1();
            vertex(pose, consumer, -halfWidth, -yOffset, depth, left, v1);
            vertex(pose, consumer, halfWidth, -yOffset, depth, right, v1);
            // Each quad is 1.4 tall, and each layer starts 0.45 higher, so neighbouring layers
            // overlap. For 2.14 the loop runs five times: at 2.14, 1.69, 1.24, 0.79 and 0.34.
            vertex(pose, consumer, halfWidth, 1.4f - yOffset, depth, right, v0);
            vertex(pose, consumer, -halfWidth, 1.4f - yOffset, depth, left, v0);
            remainingHeight -= 0.45f;
            yOffset -= 0.45f;
            halfWidth *= 0.9f;
            // Each later layer sits 0.03 further back, so overlapping layers don't z-fight.
            depth -= 0.03f;
            i++;
        }
        poseStack.popPose();
    }

    private static void vertex(
        PoseStack.Pose pose,
        VertexConsumer consumer,
        float x,
        float y,
        float z,
        float u,
        float v
    ) {
        // A color of -1 has every bit set, which is opaque white. Packed light 240 is full block
        // light, so the flames ignore the level's lighting.
        consumer.addVertex(pose, x, y, z)
            .setColor(-1)
            .setUv(u, v)
            .setUv1(0, 10)
            .setLight(240)
            .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }
}
