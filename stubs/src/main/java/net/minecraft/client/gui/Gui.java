// Stand-in for the host class net.minecraft.client.gui.Gui: draws the in-game overlays (the portal swirl) and posts RenderGuiEvent.Post.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private static final ResourceLocation PORTAL = ResourceLocation.withDefaultNamespace("textures/block/nether_portal.png");
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        if (player != null) {
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            float spin = Mth.lerp(partialTick, player.oSpinningEffectIntensity, player.spinningEffectIntensity);
            if (spin > 0.0F) {
                renderPortalOverlay(graphics, spin);
            }
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }

    /** The portal texture over the whole screen, tinted by alpha. */
    private void renderPortalOverlay(GuiGraphics graphics, float alpha) {
        // Alpha is the raw swirl value here; the game first eases values under 1 (squared twice,
        // then times 0.8 plus 0.2).
        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.blit(PORTAL, 0, 0, graphics.guiWidth(), graphics.guiHeight(), 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
