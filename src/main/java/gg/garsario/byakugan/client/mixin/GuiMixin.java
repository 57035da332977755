/*
 * Hides the nether-portal screen overlay while the client asks for Kamui portal suppression. The
 * hook cancels renderPortalOverlay at its head, so nothing of the vanilla overlay is drawn that
 * frame.
 */
package gg.garsario.byakugan.client.mixin;

import gg.garsario.byakugan.client.GarsarioByakuganClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {
  @Inject(method = "renderPortalOverlay", at = @At("HEAD"), cancellable = true)
  private void garsario$suppressKamuiPortalTexture(GuiGraphics graphics, float alpha, CallbackInfo callback) {
    if (GarsarioByakuganClient.shouldSuppressKamuiPortalOverlay()) {
      callback.cancel();
    }
  }
}
