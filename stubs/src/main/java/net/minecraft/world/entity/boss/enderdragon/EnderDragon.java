// Stand-in for the host class net.minecraft.world.entity.boss.enderdragon.EnderDragon: the dragon boss (200 health).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        maxHealth = 200.0F;
        setHealth(maxHealth);
    }
}
