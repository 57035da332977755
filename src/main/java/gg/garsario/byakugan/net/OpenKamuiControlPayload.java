/*
 * Network message that carries only a block position on the open_kamui_control channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenKamuiControlPayload(BlockPos pos) implements CustomPacketPayload {
  public static final Type<OpenKamuiControlPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "open_kamui_control"));

  /**
   * The position is encoded with BlockPos's own codec and decoded straight into the record.
   */
  public static final StreamCodec<ByteBuf, OpenKamuiControlPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC,
      OpenKamuiControlPayload::pos,
      OpenKamuiControlPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
