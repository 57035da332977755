/*
 * Network message that carries a block position and an integer hand number on the
 * extinguish_amaterasu channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExtinguishAmaterasuPayload(BlockPos pos, int hand) implements CustomPacketPayload {
  public static final Type<ExtinguishAmaterasuPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "extinguish_amaterasu"));

  /**
   * The position uses BlockPos's own codec and is followed by the hand as a VarInt. The mapping
   * from number to hand is left to whoever sends and reads the message.
   */
  public static final StreamCodec<ByteBuf, ExtinguishAmaterasuPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC,
      ExtinguishAmaterasuPayload::pos,
      ByteBufCodecs.VAR_INT,
      ExtinguishAmaterasuPayload::hand,
      ExtinguishAmaterasuPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
