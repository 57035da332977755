/*
 * Network message that carries an entity id, an active flag and an endsAt value on the kamui_state
 * channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record KamuiStatePayload(int entityId, boolean active, long endsAt) implements CustomPacketPayload {
  public static final Type<KamuiStatePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui_state"));

  /**
   * The fields are written in order as a VarInt id, a boolean and a VarLong endsAt. Reordering
   * these entries would change the wire format for both sides.
   */
  public static final StreamCodec<ByteBuf, KamuiStatePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      KamuiStatePayload::entityId,
      ByteBufCodecs.BOOL,
      KamuiStatePayload::active,
      ByteBufCodecs.VAR_LONG,
      KamuiStatePayload::endsAt,
      KamuiStatePayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
