/*
 * Hooks the living-entity renderer at the call that draws the already posed model into the buffer,
 * and hands the entity and that same model to GarsarioByakuganClient.applyKamuiModelTwist. Changes
 * made to the model's parts there show up in this draw only because the injection runs after
 * posing and before the draw call.
 */
package gg.garsario.byakugan.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {
  @Shadow
  @Final
  protected M model;

  /**
   * Runs once the model's pose is set up, just before it is drawn. onRenderLivingPost restores
   * the twisted parts.
   */
  @Inject(
      method = "render",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
  private void garsarioSuperEyes$twistKamuiModel(
      T entity,
      float entityYaw,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight,
      CallbackInfo callback) {
    // Passes the exact model instance the renderer is about to draw, so any part it twists is what
    // ends up in the buffer.
    GarsarioByakuganClient.applyKamuiModelTwist(entity, model);
  }
}
