/*
 * Network message that carries a block position together with exact x, y and z coordinates on the
 * kamui_control_teleport channel.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record KamuiControlTeleportPayload(BlockPos pos, double x, double y, double z) implements CustomPacketPayload {
  public static final Type<KamuiControlTeleportPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui_control_teleport"));

  /**
   * The position uses BlockPos's own codec. Each coordinate is sent as a full eight-byte double,
   * so fractional positions such as 10.5 arrive exactly instead of being rounded to the block
   * grid.
   */
  public static final StreamCodec<ByteBuf, KamuiControlTeleportPayload> STREAM_CODEC = StreamCodec.composite(
      BlockPos.STREAM_CODEC,
      KamuiControlTeleportPayload::pos,
      ByteBufCodecs.DOUBLE,
      KamuiControlTeleportPayload::x,
      ByteBufCodecs.DOUBLE,
      KamuiControlTeleportPayload::y,
      ByteBufCodecs.DOUBLE,
      KamuiControlTeleportPayload::z,
      KamuiControlTeleportPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
