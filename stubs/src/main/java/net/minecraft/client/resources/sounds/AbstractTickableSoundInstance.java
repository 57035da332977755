// Stand-in for the host class net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: a sound ticked while it plays until it stops itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    /**
     * These fields are public here, where the game keeps them protected.
     */
    public final SoundEvent sound;
    public final SoundSource source;
    public final RandomSource random;
    public boolean looping;
    public int delay;
    public float volume = 1.0F;
    public float pitch = 1.0F;
    public boolean relative;
    public SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public abstract void tick();

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
        looping = false;
    }

    @Override
    public ResourceLocation getLocation() {
        return sound.getLocation();
    }

    @Override
    public boolean isLooping() {
        return looping;
    }
}
