// Stand-in for the host class net.minecraft.world.entity.EntityType: an entity kind with its size, fire immunity and tags.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    /** Every type made so far, by id (the host resolves tag files through it). */
    public static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", 0.6F, 1.8F, 1.62F, false);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("minecraft:zombie", 0.6F, 1.95F, 1.74F, false);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item", 0.25F, 0.25F, 0.2125F, false);
    public static final EntityType<EnderDragon> ENDER_DRAGON = new EntityType<>("minecraft:ender_dragon", 16.0F, 8.0F, 6.8F, true);
    public static final EntityType<WitherBoss> WITHER = new EntityType<>("minecraft:wither", 0.9F, 3.5F, 2.975F, true);

    public final String id;
    public final float width;
    public final float height;
    public final float eyeHeight;
    private final boolean fireImmune;
    /** The tags this type is in; the host fills them from tag files. */
    public final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    public EntityType(String id, float width, float height, float eyeHeight, boolean fireImmune) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.fireImmune = fireImmune;
        BY_ID.put(id, this);
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id;
    }
}
