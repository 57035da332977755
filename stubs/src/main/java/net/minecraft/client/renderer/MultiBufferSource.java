// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: buffers by render type, recording each flushed batch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        /** Every flushed batch in draw order; the host reads and clears it. */
        public final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), null));
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null && !builder.vertices.isEmpty()) {
                drawn.add(new Batch(type, List.copyOf(builder.vertices)));
            }
        }

        public void endBatch() {
            List.copyOf(pending.keySet()).forEach(this::endBatch);
        }

        /** All flushed vertices of one render type, in order. */
        public List<BufferBuilder.Vertex> vertices(RenderType type) {
            return drawn.stream().filter(b -> b.type().equals(type)).flatMap(b -> b.vertices().stream()).toList();
        }
    }

    record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {
    }
}
