/*
 * Item for the Byakugan that can be worn only in the curios "head" slot. It clears its active flag
 * when equipped in place of anything other than another Byakugan, and its tooltip shows its
 * activation state followed by three fixed hint lines.
 */
package gg.garsario.byakugan;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class ByakuganItem extends Item implements ICurioItem {
    public ByakuganItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return ByakuganCurios.HEAD_SLOT.equals(slotContext.identifier());
    }

    /**
     * Equipping by right-click follows the same head-slot-only rule.
     */
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return canEquip(slotContext, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack previousStack, ItemStack stack) {
        // When one Byakugan replaces another in the slot, the incoming stack keeps whatever active
        // flag it already carries; any other swap, including equipping into an empty slot, starts
        // it inactive.
        if (!ByakuganData.isByakugan(previousStack)) {
            ByakuganData.setActive(stack, false);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The state line is light purple when active and gray otherwise; the remaining lines are
        // translation keys with fixed colors.
        String stateKey = ByakuganData.isActive(stack)
                ? "tooltip.garsario_byakugan.active"
                : "tooltip.garsario_byakugan.inactive";
        ChatFormatting stateColor = ByakuganData.isActive(stack) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY;

        tooltip.add(Component.translatable(stateKey).withStyle(stateColor));
        tooltip.add(Component.translatable("tooltip.garsario_byakugan.activation").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.garsario_byakugan.freecam").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.garsario_byakugan.hunger").withStyle(ChatFormatting.DARK_RED));
    }
}
