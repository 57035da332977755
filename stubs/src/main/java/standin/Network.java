// Stand-in host: the payload registry and the in-process connection that PacketDistributor sends through.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean toServer) {
    }

    /** One delivered or parked payload: direction, receiver (null when none), decoded payload, encoded size. */
    public record Sent(boolean toServer, Player receiver, CustomPacketPayload payload, int bytes) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // The server's reply to what the client is sending reaches it after its current handler returns.
            if (clientSends > 0 && player.level().isClientSide) {
                CLIENT_TASKS.add(work);
            } else {
                work.run();
            }
            return CompletableFuture.completedFuture(null);
        }
    }

    public static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    public static final List<Sent> SENT = new ArrayList<>();
    /** Client-bound payloads for players that have no client here, by player UUID. */
    public static final Map<UUID, List<CustomPacketPayload>> UNDELIVERED = new HashMap<>();
    /** Server-bound payloads sent while no client player or no server player was there. */
    public static final List<CustomPacketPayload> UNDELIVERED_TO_SERVER = new ArrayList<>();

    /** The local client's player; client-bound payloads to the server player with its UUID reach it. */
    public static Player clientPlayer;
    /** The server-side player that receives what the given client player sends. */
    public static Function<Player, ServerPlayer> serverPlayerOf = player -> null;
    /** The server players that track an entity (its "self" is added by PacketDistributor). */
    public static Function<Entity, Collection<ServerPlayer>> trackers = entity -> List.of();
    private static final List<Runnable> CLIENT_TASKS = new ArrayList<>();
    private static int clientSends;

    private Network() {
    }

    public static void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
    }

    public static void toServer(CustomPacketPayload payload) {
        ServerPlayer receiver = clientPlayer == null ? null : serverPlayerOf.apply(clientPlayer);
        clientSends++;
        try {
            deliver(lookup(payload, true), payload, receiver);
        } finally {
            clientSends--;
        }
    }

    /** The client's task pass: runs the work that waited for the client's handler to return. */
    public static void runClientTasks() {
        List<Runnable> tasks = List.copyOf(CLIENT_TASKS);
        CLIENT_TASKS.clear();
        tasks.forEach(Runnable::run);
    }

    /** What a remote player's client sends: the server receives it from that player. */
    public static void toServer(ServerPlayer from, CustomPacketPayload payload) {
        deliver(lookup(payload, true), payload, from);
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Player receiver = clientPlayer != null && clientPlayer.getUUID().equals(player.getUUID()) ? clientPlayer : null;
        CustomPacketPayload decoded = deliver(lookup(payload, false), payload, receiver);
        if (receiver == null) {
            UNDELIVERED.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(decoded);
        }
    }

    private static Registration<?> lookup(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toServer ? "server" : "client"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        ByteBuf buf = Unpooled.buffer();
        T decoded;
        int bytes;
        try {
            registration.codec().encode(buf, (T) payload);
            bytes = buf.readableBytes();
            decoded = registration.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + registration.type().id() + " left "
                        + buf.readableBytes() + " bytes unread");
            }
        } finally {
            buf.release();
        }
        SENT.add(new Sent(registration.toServer(), receiver, decoded, bytes));
        if (receiver != null) {
            registration.handler().handle(decoded, new Context(receiver));
        } else if (registration.toServer()) {
            UNDELIVERED_TO_SERVER.add(decoded);
        }
        return decoded;
    }
}
