/*
 * Network message that carries a single on or off flag on the genjutsu_state channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenjutsuStatePayload(boolean active) implements CustomPacketPayload {
  public static final Type<GenjutsuStatePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "genjutsu_state"));

  /**
   * The codec holds just one boolean. Each message therefore states the whole genjutsu state and
   * does not flip it.
   */
  public static final StreamCodec<ByteBuf, GenjutsuStatePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.BOOL,
      GenjutsuStatePayload::active,
      GenjutsuStatePayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
