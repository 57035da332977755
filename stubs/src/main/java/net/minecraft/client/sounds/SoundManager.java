// Stand-in for the host class net.minecraft.client.sounds.SoundManager: records played and stopped sounds and ticks the playing ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) {
            stopped.add(sound);
        }
    }

    /** Ticks tickable sounds; a sound that does not loop (or stopped itself) ends here, after one tick of play. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.isStopped()) {
                tickable.tick();
            }
            if (!sound.isLooping()) {
                stop(sound);
            }
        }
    }
}
