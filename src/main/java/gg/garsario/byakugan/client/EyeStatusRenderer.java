/*
 * Draws a small eye-status icon above a player's name tag position when that player has eyes
 * equipped. The texture depends on whether the eyes are the Sharingan kind and whether they are
 * active. The quad faces the camera, is drawn see-through and at full brightness, and is written
 * into the caller's buffer source.
 */
package gg.garsario.byakugan.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import gg.garsario.byakugan.ByakuganCurios;
import gg.garsario.byakugan.ByakuganData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class EyeStatusRenderer {
    private static final ResourceLocation BYAKUGAN_ACTIVE =
        texture("byakugan-active.png");
    private static final ResourceLocation BYAKUGAN_INACTIVE =
        texture("byakugan-inactive.png");
    private static final ResourceLocation SHARINGAN_ACTIVE =
        texture("sharingan-active.png");
    private static final ResourceLocation SHARINGAN_INACTIVE =
        texture("sharingan-inactive.png");

    /**
     * The quad spans 23 by 23 units. With the 0.025 scale that is 0.575 blocks on each side.
     */
    private static final float HALF_WIDTH = 11.5f;
    /**
     * TOP is negative because y is flipped at render time, so -14 ends up above the anchor (+0.35
     * blocks) and BOTTOM 9 ends up below it (-0.225 blocks).
     */
    private static final float TOP = -14.0f;
    private static final float BOTTOM = 9.0f;
    private static final float DEPTH = 0.01f;

    private EyeStatusRenderer() {
    }

    public static void render(
        AbstractClientPlayer player,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        float partialTick
    ) {
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        // Nothing is drawn when the equipped stack is not eyes, and that includes an empty slot.
        if (!ByakuganData.isEyes(eyes)) {
            return;
        }

        // getNullable returns null when the player has no name-tag attachment at index 0. The
        // render then stops before any pose is pushed, so there is nothing to pop.
        Vec3 nameTag = player.getAttachments().getNullable(
            EntityAttachment.NAME_TAG,
            0,
            player.getViewYRot(partialTick)
        );
        if (nameTag == null) {
            return;
        }

        ResourceLocation texture = selectTexture(eyes);

        poseStack.pushPose();
        // The icon is anchored half a block above the name-tag point so that it sits over the name
        // text.
        poseStack.translate(nameTag.x, nameTag.y + 0.5, nameTag.z);
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());

        float scale = 0.025F;
        // The negative y scale gives GUI-style coordinates where y grows downward, which is why
        // TOP is smaller than BOTTOM.
        poseStack.scale(scale, -scale, scale);

        PoseStack.Pose pose = poseStack.last();
        // The see-through text render type lets the icon show through blocks, the same way name
        // tags do.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.textSeeThrough(texture));

        vertex(consumer, pose, -HALF_WIDTH, BOTTOM, 0.0f, 1.0f);
        vertex(consumer, pose, HALF_WIDTH, BOTTOM, 1.0f, 1.0f);
        vertex(consumer, pose, HALF_WIDTH, TOP, 1.0f, 0.0f);
        vertex(consumer, pose, -HALF_WIDTH, TOP, 0.0f, 0.0f);

        poseStack.popPose();
    }

    private static ResourceLocation selectTexture(ItemStack eyes) {
        // The Sharingan check runs first, so any other eyes stack falls through to the Byakugan
        // textures.
        if (ByakuganData.isSharingan(eyes)) {
            return ByakuganData.isActive(eyes) ? SHARINGAN_ACTIVE : SHARINGAN_INACTIVE;
        }

        return ByakuganData.isActive(eyes) ? BYAKUGAN_ACTIVE : BYAKUGAN_INACTIVE;
    }

    private static ResourceLocation texture(String fileName) {
        return ResourceLocation.fromNamespaceAndPath(
            "garsario_byakugan",
            "textures/gui/eye-status/" + fileName
        );
    }

    private static void vertex(
        VertexConsumer consumer,
        PoseStack.Pose pose,
        float x,
        float y,
        float u,
        float v
    ) {
        // Packed light 0x00F000F0 is full block and sky light, so the icon is never darkened.
        consumer.addVertex(pose, x, y, DEPTH)
            .setColor(0xFFFFFFFF)
            .setUv(u, v)
            .setLight(0x00F000F0);
    }
}
