package gg.garsario.byakugan.client.mixin;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityMixin {
  /**
   * The outline takes the team colour, so a custom colour replaces it at HEAD. Null leaves the
   * vanilla team colour.
   */
  @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
  private void garsarioByakugan$customOutlineColor(CallbackInfoReturnable<Integer> callback) {
    Integer color = GarsarioByakuganClient.customOutlineColor((Entity) (Object) this);
    if (color != null) {
      callback.setReturnValue(color);
    }
  }
}
