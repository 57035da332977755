// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor: sends payloads through standin.Network (encoded, decoded, handled).
package net.neoforged.neoforge.network;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Network;

/**
 * In this stub, payloads go to standin.Network rather than over a connection. The tracking send
 * uses a LinkedHashSet, so a ServerPlayer that tracks itself still gets a payload only once.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Network.toServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Network.toClient(player, payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        Set<ServerPlayer> targets = new LinkedHashSet<>(Network.trackers.apply(entity));
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        targets.forEach(player -> Network.toClient(player, payload));
    }
}
