/*
 * Field-less network message on the toggle channel, where arrival alone is the signal.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleByakuganPayload() implements CustomPacketPayload {
  /**
   * INSTANCE has to be declared above STREAM_CODEC, because static fields start in textual order
   * and unit would otherwise capture null.
   */
  public static final ToggleByakuganPayload INSTANCE = new ToggleByakuganPayload();
  public static final Type<ToggleByakuganPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "toggle"));

  /**
   * The unit codec writes no bytes and decodes to this same shared instance.
   */
  public static final StreamCodec<ByteBuf, ToggleByakuganPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
