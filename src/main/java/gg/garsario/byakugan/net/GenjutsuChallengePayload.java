/*
 * Network message for one genjutsu challenge round: an id, a round number, a restart flag and five
 * key values. Its codec is written by hand, so the read order has to mirror the write order byte
 * for byte.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenjutsuChallengePayload(int challengeId, int round, boolean restartAnimation, int key1, int key2, int key3, int key4, int key5)
    implements CustomPacketPayload {
  public static final Type<GenjutsuChallengePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "genjutsu_challenge"));

  public static final StreamCodec<ByteBuf, GenjutsuChallengePayload> STREAM_CODEC = StreamCodec.of(
      (buffer, payload) -> {
        buffer.writeInt(payload.challengeId);
        // Only the low eight bits of round are sent, and they are read back unsigned. Values from
        // 0 to 255 arrive intact, while 300 would arrive as 44.
        buffer.writeByte(payload.round);
        buffer.writeBoolean(payload.restartAnimation);
        buffer.writeByte(payload.key1);
        buffer.writeByte(payload.key2);
        buffer.writeByte(payload.key3);
        buffer.writeByte(payload.key4);
        buffer.writeByte(payload.key5);
      },
      buffer -> new GenjutsuChallengePayload(
          buffer.readInt(),
          buffer.readUnsignedByte(),
          buffer.readBoolean(),
          buffer.readByte(),
          buffer.readByte(),
          buffer.readByte(),
          buffer.readByte(),
          buffer.readByte()));

  /**
   * Builds a new array in key1 to key5 order on each call.
   */
  public int[] keys() {
    return new int[] {key1, key2, key3, key4, key5};
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
