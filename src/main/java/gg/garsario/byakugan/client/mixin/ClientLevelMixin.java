/*
 * Replaces the client level's sky and cloud colours while the red genjutsu world or the Kamui
 * dimension is active. Both hooks sit at the head of the vanilla method and are cancellable, so
 * setting a return value skips the vanilla colour calculation completely. When neither condition
 * holds, vanilla runs unchanged.
 */
package gg.garsario.byakugan.client.mixin;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
  @Inject(method = "getSkyColor", at = @At("HEAD"), cancellable = true)
  private void garsarioSuperEyes$redGenjutsuSky(Vec3 position, float partialTick, CallbackInfoReturnable<Vec3> callback) {
    // The red genjutsu check comes first, so it wins when both conditions are true at once.
    if (GarsarioByakuganClient.shouldUseRedGenjutsuWorld()) {
      // Components are red, green and blue in the 0 to 1 range.
      callback.setReturnValue(new Vec3(0.72D, 0.01D, 0.01D));
    } else if (GarsarioByakuganClient.isInKamuiDimension()) {
      callback.setReturnValue(new Vec3(0.025D, 0.04D, 0.075D));
    }
  }

  @Inject(method = "getCloudColor", at = @At("HEAD"), cancellable = true)
  private void garsarioSuperEyes$blackGenjutsuClouds(float partialTick, CallbackInfoReturnable<Vec3> callback) {
    if (GarsarioByakuganClient.shouldUseRedGenjutsuWorld()) {
      callback.setReturnValue(new Vec3(0.005D, 0.0D, 0.0D));
    } else if (GarsarioByakuganClient.isInKamuiDimension()) {
      callback.setReturnValue(new Vec3(0.0D, 0.0D, 0.0D));
    }
  }
}
