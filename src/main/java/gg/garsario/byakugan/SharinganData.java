/*
 * Stores per-stack Sharingan ability state in the item's custom data component: whether genjutsu
 * is running or recharging, how much genjutsu charge remains, and the game times at which
 * Amaterasu and Kamui can next be used. Each accessor first checks that the stack is a Sharingan,
 * so reads from other stacks give false or 0 and writes to them do nothing. beginGenjutsu,
 * forceGenjutsuCooldown and resetCreativeCooldowns combine the setters into whole state
 * transitions.
 */
package gg.garsario.byakugan;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class SharinganData {
    private static final String GENJUTSU_ACTIVE_TAG = "garsario_genjutsu_active";
    private static final String GENJUTSU_RECHARGING_TAG = "garsario_genjutsu_recharging";
    private static final String GENJUTSU_CHARGE_TAG = "garsario_genjutsu_charge";
    private static final String AMATERASU_READY_AT_TAG = "garsario_amaterasu_ready_at";
    private static final String KAMUI_READY_AT_TAG = "garsario_kamui_ready_at";

    /**
     * Durations in ticks at 20 per second: 600 for genjutsu charge (30 s), 6000 for Amaterasu (5
     * min) and 1200 for Kamui (1 min).
     */
    public static final int MAX_GENJUTSU_CHARGE_TICKS = 20 * 30;
    public static final int AMATERASU_COOLDOWN_TICKS = 20 * 60 * 5;
    public static final int KAMUI_COOLDOWN_TICKS = 20 * 60;

    private SharinganData() {
    }

    public static boolean isGenjutsuActive(ItemStack stack) {
        if (!ByakuganData.isSharingan(stack)) {
            return false;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Missing data means genjutsu is not running.
        return data != null && data.copyTag().getBoolean(GENJUTSU_ACTIVE_TAG);
    }

    public static void setGenjutsuActive(ItemStack stack, boolean active) {
        if (!ByakuganData.isSharingan(stack)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(GENJUTSU_ACTIVE_TAG, active));
    }

    public static boolean isGenjutsuRecharging(ItemStack stack) {
        if (!ByakuganData.isSharingan(stack)) {
            return false;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(GENJUTSU_RECHARGING_TAG);
    }

    public static void setGenjutsuRecharging(ItemStack stack, boolean recharging) {
        if (!ByakuganData.isSharingan(stack)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(GENJUTSU_RECHARGING_TAG, recharging));
    }

    public static int getGenjutsuChargeTicks(ItemStack stack) {
        if (!ByakuganData.isSharingan(stack)) {
            return 0;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // With no stored charge the genjutsu counts as full at 600 ticks, and stored values
        // outside 0..600 are clamped on read.
        if (data == null) {
            return MAX_GENJUTSU_CHARGE_TICKS;
        }

        CompoundTag tag = data.copyTag();
        if (!tag.contains(GENJUTSU_CHARGE_TAG)) {
            return MAX_GENJUTSU_CHARGE_TICKS;
        }

        return Math.clamp(tag.getInt(GENJUTSU_CHARGE_TAG), 0, MAX_GENJUTSU_CHARGE_TICKS);
    }

    public static void setGenjutsuChargeTicks(ItemStack stack, int chargeTicks) {
        if (!ByakuganData.isSharingan(stack)) {
            return;
        }

        // The value is clamped before it is written, so a request of 700 stores 600.
        int clamped = Math.clamp(chargeTicks, 0, MAX_GENJUTSU_CHARGE_TICKS);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(GENJUTSU_CHARGE_TAG, clamped));
    }

    /**
     * Ready-at values are absolute tick times rather than remaining durations. Missing data reads
     * as 0, the same value the creative reset writes, and negative stored values are raised to 0.
     */
    public static long getAmaterasuReadyAt(ItemStack stack) {
        if (!ByakuganData.isSharingan(stack)) {
            return 0L;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0L;
        }

        return Math.max(0L, data.copyTag().getLong(AMATERASU_READY_AT_TAG));
    }

    public static void setAmaterasuReadyAt(ItemStack stack, long readyAt) {
        if (!ByakuganData.isSharingan(stack)) {
            return;
        }

        // Negative times are stored as 0, matching the floor applied on read.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(AMATERASU_READY_AT_TAG, Math.max(0L, readyAt)));
    }

    public static long getKamuiReadyAt(ItemStack stack) {
        if (!ByakuganData.isSharingan(stack)) {
            return 0L;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0L;
        }

        return Math.max(0L, data.copyTag().getLong(KAMUI_READY_AT_TAG));
    }

    public static void setKamuiReadyAt(ItemStack stack, long readyAt) {
        if (!ByakuganData.isSharingan(stack)) {
            return;
        }

        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(KAMUI_READY_AT_TAG, Math.max(0L, readyAt)));
    }

    /**
     * Refills the charge and clears recharging before setting active, so a new genjutsu always
     * starts at full charge.
     */
    public static void beginGenjutsu(ItemStack stack) {
        setGenjutsuChargeTicks(stack, MAX_GENJUTSU_CHARGE_TICKS);
        setGenjutsuRecharging(stack, false);
        setGenjutsuActive(stack, true);
    }

    public static void forceGenjutsuCooldown(ItemStack stack) {
        // Only a running genjutsu is cut short; calling this while inactive or already recharging
        // leaves the stack untouched.
        if (!isGenjutsuActive(stack)) {
            return;
        }

        setGenjutsuActive(stack, false);
        setGenjutsuChargeTicks(stack, 0);
        setGenjutsuRecharging(stack, true);
    }

    /**
     * Clears both cooldowns and refills the charge but leaves the active flag as it was, so a
     * running genjutsu keeps running.
     */
    public static void resetCreativeCooldowns(ItemStack stack) {
        setGenjutsuChargeTicks(stack, MAX_GENJUTSU_CHARGE_TICKS);
        setGenjutsuRecharging(stack, false);
        setAmaterasuReadyAt(stack, 0L);
        setKamuiReadyAt(stack, 0L);
    }
}
