// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * A fresh source per call; the game returns one stored instance.
     */
    public DamageSource onFire() {
        return new DamageSource("onFire", null, null);
    }

    public DamageSource magic() {
        return new DamageSource("magic", null, null);
    }

    public DamageSource indirectMagic(Entity source, Entity causingEntity) {
        return new DamageSource("indirectMagic", source, causingEntity);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }
}
