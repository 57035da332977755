/*
 * Network message that carries a single integer ability number on the use_eye_ability channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseEyeAbilityPayload(int ability) implements CustomPacketPayload {
  public static final Type<UseEyeAbilityPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "use_eye_ability"));

  /**
   * The ability is sent as a VarInt, so small numbers take one byte. Its meaning is decided by
   * whoever sends and reads the message.
   */
  public static final StreamCodec<ByteBuf, UseEyeAbilityPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      UseEyeAbilityPayload::ability,
      UseEyeAbilityPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
