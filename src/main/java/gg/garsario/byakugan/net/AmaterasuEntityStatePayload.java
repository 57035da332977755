/*
 * Network message that says whether one entity, identified by its numeric id, is burning with
 * Amaterasu.
 */
package gg.garsario.byakugan.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AmaterasuEntityStatePayload(int entityId, boolean active) implements CustomPacketPayload {
  public static final Type<AmaterasuEntityStatePayload> TYPE =
      new Type<>(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "amaterasu_entity_state"));

  /**
   * The id is written as a VarInt and the flag as a boolean. They are read back in the same order
   * into the record constructor. Reordering the entries changes the wire format for both sides.
   */
  public static final StreamCodec<ByteBuf, AmaterasuEntityStatePayload> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.VAR_INT,
      AmaterasuEntityStatePayload::entityId,
      ByteBufCodecs.BOOL,
      AmaterasuEntityStatePayload::active,
      AmaterasuEntityStatePayload::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
