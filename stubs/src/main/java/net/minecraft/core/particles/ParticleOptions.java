// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: what a particle spawn says about the particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
