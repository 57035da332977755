// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level, with its sky and cloud colours.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** A clear day sky. */
    public Vec3 getSkyColor(Vec3 position, float partialTick) {
        return new Vec3(0.47, 0.65, 1.0);
    }

    /** White clouds. */
    public Vec3 getCloudColor(float partialTick) {
        return new Vec3(1.0, 1.0, 1.0);
    }
}
