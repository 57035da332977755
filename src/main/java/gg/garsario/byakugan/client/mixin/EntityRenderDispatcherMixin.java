/*
 * Draws Amaterasu flames on entities that the client marks as burning with it. Two hooks
 * cooperate. renderFlame is cancelled for such entities, so the Amaterasu flame replaces vanilla
 * fire. render is hooked just before its displayFireAnimation check, which also covers entities
 * that would show no vanilla fire.
 */
package gg.garsario.byakugan.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import gg.garsario.byakugan.client.AmaterasuFlameRenderer;
import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
  @Shadow
  private Quaternionf cameraOrientation;

  @Inject(
      method = "render",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;displayFireAnimation()Z"))
  private <E extends Entity> void garsarioSuperEyes$renderFireImmuneAmaterasu(
      E entity,
      double x,
      double y,
      double z,
      float rotationYaw,
      float partialTicks,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight,
      CallbackInfo callback) {
    // Entities that pass displayFireAnimation go on to renderFlame, so this branch only covers the
    // rest and no entity gets two sets of flames.
    if (GarsarioByakuganClient.isAmaterasuBurning(entity.getId()) && !entity.displayFireAnimation()) {
      // Only the camera's rotation around the Y axis is passed, the same form vanilla hands to
      // renderFlame, so both paths turn the flame alike.
      AmaterasuFlameRenderer.render(poseStack, buffer, entity, Mth.rotationAroundAxis(Mth.Y_AXIS, cameraOrientation, new Quaternionf()));
    }
  }

  @Inject(method = "renderFlame", at = @At("HEAD"), cancellable = true)
  private void garsarioSuperEyes$renderAmaterasuFlame(
      PoseStack poseStack,
      MultiBufferSource buffer,
      Entity entity,
      Quaternionf cameraRotation,
      CallbackInfo callback) {
    if (!GarsarioByakuganClient.isAmaterasuBurning(entity.getId())) {
      return;
    }
    AmaterasuFlameRenderer.render(poseStack, buffer, entity, cameraRotation);
    // Cancelling here stops vanilla fire from being drawn under the Amaterasu flame.
    callback.cancel();
  }
}
