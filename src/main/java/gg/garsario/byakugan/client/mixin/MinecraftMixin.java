package gg.garsario.byakugan.client.mixin;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
  /**
   * Cancelled at HEAD only for highlighted entities, so they glow; every other entity keeps the
   * vanilla answer.
   */
  @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
  private void garsarioByakugan$highlightEntity(Entity entity, CallbackInfoReturnable<Boolean> callback) {
    if (GarsarioByakuganClient.shouldHighlight(entity)) {
      callback.setReturnValue(true);
    }
  }
}
