/*
 * Plays the loop sound at a fixed volume, relative to the listener with no distance falloff, and
 * stops it on the first tick that isLocalByakuganActive reports false.
 */
package gg.garsario.byakugan.client;

import gg.garsario.byakugan.GarsarioByakugan;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class ByakuganLoopSound extends AbstractTickableSoundInstance {
    ByakuganLoopSound() {
        super(GarsarioByakugan.LOOP_SOUND.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        this.volume = 0.65F;
        this.pitch = 1.0F;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void tick() {
        if (!GarsarioByakuganClient.isLocalByakuganActive()) {
            stop();
        }
    }

    /**
     * Lets code in the same package stop the loop at once, without waiting for the next tick's
     * check.
     */
    void stopLoop() {
        stop();
    }
}
