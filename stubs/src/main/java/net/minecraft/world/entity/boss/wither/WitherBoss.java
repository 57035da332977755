// Stand-in for the host class net.minecraft.world.entity.boss.wither.WitherBoss: the wither boss (300 health).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        maxHealth = 300.0F;
        setHealth(maxHealth);
    }
}
