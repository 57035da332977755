/*
 * Reads and writes per-stack eye state in the item's custom data component: an active flag shared
 * by Byakugan and Sharingan stacks, and a charge counter kept only on Byakugan stacks. Getters
 * return a neutral default for any other stack, and setters leave such stacks unchanged.
 */
package gg.garsario.byakugan;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ByakuganData {
    private static final String ACTIVE_TAG = "garsario_byakugan_active";
    private static final String CHARGE_TAG = "garsario_byakugan_charge";
    /**
     * 1200 ticks, which is one minute at the standard 20 ticks per second.
     */
    public static final int MAX_CHARGE_TICKS = 20 * 60;

    private ByakuganData() {
    }

    public static boolean isByakugan(ItemStack stack) {
        return !stack.isEmpty() && stack.is(GarsarioByakugan.BYAKUGAN.get());
    }

    public static boolean isSharingan(ItemStack stack) {
        return !stack.isEmpty() && stack.is(GarsarioByakugan.SHARINGAN.get());
    }

    public static boolean isEyes(ItemStack stack) {
        return isByakugan(stack) || isSharingan(stack);
    }

    public static boolean isActive(ItemStack stack) {
        if (!isEyes(stack)) {
            return false;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Absent custom data and an absent flag both read as inactive.
        return data != null && data.copyTag().getBoolean(ACTIVE_TAG);
    }

    public static void setActive(ItemStack stack, boolean active) {
        if (!isEyes(stack)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ACTIVE_TAG, active));
    }

    public static int getChargeTicks(ItemStack stack) {
        if (!isByakugan(stack)) {
            return 0;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no stored charge counts as fully charged, so a new Byakugan starts at 1200.
        if (data == null) {
            return MAX_CHARGE_TICKS;
        }

        CompoundTag tag = data.copyTag();
        if (!tag.contains(CHARGE_TAG)) {
            return MAX_CHARGE_TICKS;
        }

        // Out-of-range stored values are clamped on read; for example, 1500 reads as 1200 and -5
        // reads as 0.
        return Math.clamp(tag.getInt(CHARGE_TAG), 0, MAX_CHARGE_TICKS);
    }

    public static void setChargeTicks(ItemStack stack, int chargeTicks) {
        if (!isByakugan(stack)) {
            return;
        }

        // Clamping before the write keeps the stored value within 0..1200.
        int clampedCharge = Math.clamp(chargeTicks, 0, MAX_CHARGE_TICKS);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(CHARGE_TAG, clampedCharge));
    }
}
