// Stand-in for the host class net.minecraft.client.renderer.entity.LivingEntityRenderer: draws a living entity's model (and its outline when glowing) between RenderLivingEvent.Pre and Post, then its name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;
    private final ResourceLocation texture;

    public LivingEntityRenderer(M model, ResourceLocation texture) {
        this.model = model;
        this.texture = texture;
    }

    public M getModel() {
        return model;
    }

    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        // Turned to the body yaw, flipped upright and lowered so the feet stand at the origin.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entity.yBodyRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity), false)),
                packedLight, OverlayTexture.NO_OVERLAY, -1);
        if (Minecraft.getInstance().shouldEntityAppearGlowing(entity)) {
            // The outline pass: the model again into the outline buffer, in the team colour.
            model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.outline(getTextureLocation(entity))),
                    packedLight, OverlayTexture.NO_OVERLAY, 0xFF000000 | entity.getTeamColor());
        }
        poseStack.popPose();
        if (shouldShowName(entity)) {
            renderNameTag(entity, entity.getDisplayName(), poseStack, buffer, packedLight, partialTick);
        }
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
