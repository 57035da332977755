// Stand-in for the host class net.minecraft.world.item.CreativeModeTab: a creative inventory tab and the stacks it shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    /** Filled by the host from BuildCreativeModeTabContentsEvent. */
    public final List<ItemStack> displayItems = new ArrayList<>();
}
