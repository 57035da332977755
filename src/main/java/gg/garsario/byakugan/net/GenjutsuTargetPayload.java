/*
 * Network message that marks one entity, identified by its numeric id, as a genjutsu target or no
 * longer one.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GenjutsuTargetPayload(int entityId, boolean active) implements CustomPacketPayload {
  public static final Type<GenjutsuTargetPayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "genjutsu_target"));

  /**
   * The entity id is written as a VarInt and the flag as a boolean. They are read back in that
   * order into the constructor.
   */
  public static final StreamCodec<ByteBuf, GenjutsuTargetPayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      GenjutsuTargetPayload::entityId,
      ByteBufCodecs.BOOL,
      GenjutsuTargetPayload::active,
      GenjutsuTargetPayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
