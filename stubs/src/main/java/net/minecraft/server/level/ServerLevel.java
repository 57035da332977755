// Stand-in for the host class net.minecraft.server.level.ServerLevel: a server-side level that records the particles it sends.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Every particle batch sent to players, in order. */
    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Records the batch; with count 0 the offsets are the velocity. Returns how many players (within 32 blocks) get it. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        particles.add(new SentParticles(options, x, y, z, count, xOffset, yOffset, zOffset, speed));
        int reached = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(new Vec3(x, y, z)) < 32.0D * 32.0D) {
                reached++;
            }
        }
        return reached;
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
                                double xOffset, double yOffset, double zOffset, double speed) {
    }
}
