// Stand-in for the host class top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler: the stacks in one identifier's slots.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    void setStackInSlot(int slot, ItemStack stack);
}
