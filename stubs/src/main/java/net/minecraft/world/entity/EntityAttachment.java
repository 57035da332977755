// Stand-in for the host class net.minecraft.world.entity.EntityAttachment: named points on an entity.
package net.minecraft.world.entity;

public enum EntityAttachment {
    NAME_TAG
}
