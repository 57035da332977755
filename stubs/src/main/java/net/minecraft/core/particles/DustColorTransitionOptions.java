// Stand-in for the host class net.minecraft.core.particles.DustColorTransitionOptions: dust fading from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) implements ParticleOptions {
}
