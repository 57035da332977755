// Stand-in for the host class net.minecraft.client.player.LocalPlayer: the client's own player, with its key input and portal swirl.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input;
    public float spinningEffectIntensity;
    public float oSpinningEffectIntensity;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.input = new KeyboardInput(minecraft.options);
    }

    /** Outside a portal the swirl fades by 0.05 a tick. */
    public void handleConfusionTransitionEffect() {
        oSpinningEffectIntensity = spinningEffectIntensity;
        spinningEffectIntensity = Math.max(0.0F, spinningEffectIntensity - 0.05F);
    }
}
