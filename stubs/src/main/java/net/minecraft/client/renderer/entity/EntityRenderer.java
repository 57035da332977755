// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderer: the name-tag step of entity renderers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    public static final ResourceLocation FONT = ResourceLocation.withDefaultNamespace("textures/font/ascii.png");

    /** Names show for other players, not for the local one nor an invisible one. */
    protected boolean shouldShowName(T entity) {
        return entity instanceof Player && entity != Minecraft.getInstance().player && !entity.isInvisible();
    }

    /** The name as one see-through quad as wide as its text, at the name-tag point, facing the camera. */
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, float partialTick) {
        Vec3 point = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getViewYRot(partialTick));
        if (point == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(point.x, point.y, point.z);
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(0.025F, -0.025F, 0.025F);
        float half = Minecraft.getInstance().font.width(displayName) / 2.0F;
        VertexConsumer consumer = buffer.getBuffer(RenderType.textSeeThrough(FONT));
        for (float[] c : new float[][] {{-half, 9.0F}, {half, 9.0F}, {half, 0.0F}, {-half, 0.0F}}) {
            consumer.addVertex(poseStack.last(), c[0], c[1], 0.0F).setColor(-1).setUv(0.0F, 0.0F).setLight(packedLight);
        }
        poseStack.popPose();
    }
}
