/*
 * Network message that carries a single on or off flag on the freecam_state channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FreecamStatePayload(boolean active) implements CustomPacketPayload {
  public static final Type<FreecamStatePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "freecam_state"));

  /**
   * The codec holds just one boolean. Decoding passes it straight to the record constructor, so
   * each message is the full state and not a toggle.
   */
  public static final StreamCodec<ByteBuf, FreecamStatePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.BOOL,
      FreecamStatePayload::active,
      FreecamStatePayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
