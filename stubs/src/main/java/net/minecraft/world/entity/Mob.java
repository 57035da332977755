// Stand-in for the host class net.minecraft.world.entity.Mob: a living entity whose AI can be switched off.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putBoolean("NoAI", noAi);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        noAi = tag.getBoolean("NoAI");
    }
}
