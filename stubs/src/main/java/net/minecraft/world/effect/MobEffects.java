// Stand-in for the host class net.minecraft.world.effect.MobEffects: the effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness");
    public static final Holder<MobEffect> DIG_SPEED = effect("haste");
    public static final Holder<MobEffect> CONFUSION = effect("nausea");
    public static final Holder<MobEffect> NIGHT_VISION = effect("night_vision");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name) {
        // Direct holders without registry keys, unlike the game's registered effect references.
        return Holder.direct(new MobEffect("effect.minecraft." + name));
    }
}
