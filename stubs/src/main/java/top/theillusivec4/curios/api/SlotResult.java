// Stand-in for the host class top.theillusivec4.curios.api.SlotResult: a stack found in a curios slot.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
