/*
 * Moves the client camera to a freecam position after vanilla camera setup. The hook runs at the
 * return of Camera.setup, so vanilla places the camera first and this position then replaces it. A
 * null position from the client leaves the vanilla placement as it is.
 */
package gg.garsario.byakugan.client.mixin;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
  /**
   * Shadowing Camera's protected setPosition lets the mixin reposition the camera through the
   * target's own setter.
   */
  @Shadow
  protected abstract void setPosition(Vec3 position);

  @Inject(method = "setup", at = @At("RETURN"))
  private void garsarioByakugan$moveFreecam(
      BlockGetter level,
      Entity entity,
      boolean detached,
      boolean thirdPersonReverse,
      float partialTick,
      CallbackInfo callback) {
    Vec3 freecamPosition = GarsarioByakuganClient.getFreecamRenderPosition(partialTick);
    if (freecamPosition != null) {
      setPosition(freecamPosition);
    }
  }
}
