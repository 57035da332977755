// Stand-in for the host class net.minecraft.world.entity.EntityAttachments: an entity's attachment points, relative to its feet.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public final class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> points;

    public EntityAttachments(Map<EntityAttachment, List<Vec3>> points) {
        this.points = points;
    }

    /** The index-th point of the attachment turned by the body's yaw, or null if there is none. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> list = points.getOrDefault(attachment, List.of());
        if (index < 0 || index >= list.size()) {
            return null;
        }
        Vec3 p = list.get(index);
        double angle = Math.toRadians(-yRot);
        return new Vec3(p.x * Math.cos(angle) + p.z * Math.sin(angle), p.y, p.z * Math.cos(angle) - p.x * Math.sin(angle));
    }
}
