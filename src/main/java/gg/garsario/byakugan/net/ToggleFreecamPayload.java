/*
 * Field-less network message on the toggle_freecam channel, where arrival alone is the signal.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleFreecamPayload() implements CustomPacketPayload {
  /**
   * INSTANCE has to be declared above STREAM_CODEC, because static fields start in textual order
   * and unit would otherwise capture null.
   */
  public static final ToggleFreecamPayload INSTANCE = new ToggleFreecamPayload();
  public static final Type<ToggleFreecamPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "toggle_freecam"));

  /**
   * The unit codec writes no bytes and decodes to this same shared instance.
   */
  public static final StreamCodec<ByteBuf, ToggleFreecamPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
