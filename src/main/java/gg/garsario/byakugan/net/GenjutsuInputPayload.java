/*
 * Network message that carries a challenge id and one key value on the genjutsu_input channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenjutsuInputPayload(int challengeId, int key) implements CustomPacketPayload {
  public static final Type<GenjutsuInputPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "genjutsu_input"));

  /**
   * Both fields travel as VarInts. The challenge payload sends its id as a fixed four-byte int,
   * but either encoding decodes to the same int value.
   */
  public static final StreamCodec<ByteBuf, GenjutsuInputPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      GenjutsuInputPayload::challengeId,
      ByteBufCodecs.VAR_INT,
      GenjutsuInputPayload::key,
      GenjutsuInputPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
