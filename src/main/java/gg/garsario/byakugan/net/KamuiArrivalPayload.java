/*
 * Network message that carries an entity id, an active flag and an endsAt value on the
 * kamui_arrival channel. Its fields and encoding match KamuiStatePayload, and only the type id
 * tells the two apart.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record KamuiArrivalPayload(int entityId, boolean active, long endsAt) implements CustomPacketPayload {
  public static final Type<KamuiArrivalPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui_arrival"));

  /**
   * The fields are written in order as a VarInt id, a boolean and a VarLong endsAt. The long lets
   * endsAt hold values past the int range.
   */
  public static final StreamCodec<ByteBuf, KamuiArrivalPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      KamuiArrivalPayload::entityId,
      ByteBufCodecs.BOOL,
      KamuiArrivalPayload::active,
      ByteBufCodecs.VAR_LONG,
      KamuiArrivalPayload::endsAt,
      KamuiArrivalPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
