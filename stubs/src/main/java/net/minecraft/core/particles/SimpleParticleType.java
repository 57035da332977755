// Stand-in for the host class net.minecraft.core.particles.SimpleParticleType: a particle with no options, named by id.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    public final String id;

    public SimpleParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
