// Stand-in for the host class net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent: posted before a screen overlay (fire, block, water) is drawn; cancel to skip it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's event, this stub carries no block state or block position for the overlay.
 */
public class RenderBlockScreenEffectEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final PoseStack poseStack;
    private final OverlayType overlayType;

    public RenderBlockScreenEffectEvent(Player player, PoseStack poseStack, OverlayType overlayType) {
        this.player = player;
        this.poseStack = poseStack;
        this.overlayType = overlayType;
    }

    public Player getPlayer() {
        return player;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public OverlayType getOverlayType() {
        return overlayType;
    }

    public enum OverlayType {
        FIRE,
        BLOCK,
        WATER
    }
}
