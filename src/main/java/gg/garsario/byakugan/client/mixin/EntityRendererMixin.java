package gg.garsario.byakugan.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import gg.garsario.byakugan.client.EyeStatusRenderer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {
  /**
   * Runs only where vanilla draws a name tag, so the eye icon follows the tag's visibility. The pose
   * is back at the entity's feet on return, which EyeStatusRenderer expects.
   */
  @Inject(method = "renderNameTag", at = @At("RETURN"))
  private void garsarioByakugan$renderEyeStatus(
      Entity entity,
      Component displayName,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight,
      float partialTick,
      CallbackInfo callback) {
    if (entity instanceof AbstractClientPlayer player) {
      EyeStatusRenderer.render(player, poseStack, buffer, partialTick);
    }
  }
}
