// Stand-in for the host class net.minecraft.core.particles.ParticleTypes: the plain particle types the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SQUID_INK = new SimpleParticleType("minecraft:squid_ink");

    private ParticleTypes() {
    }
}
