// Stand-in for the host class net.neoforged.neoforge.network.registration.PayloadRegistrar: records payload types, codecs and handlers in standin.Network.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Network;

/**
 * Records each payload type, codec, handler and version in standin.Network, flagged true for
 * client-to-server and false for server-to-client. Unlike NeoForge's registrar, which has
 * executesOn, optional and versioned, this stub offers no other options.
 */
public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(new Network.Registration<>(type, codec, handler, version, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(new Network.Registration<>(type, codec, handler, version, false));
        return this;
    }
}
