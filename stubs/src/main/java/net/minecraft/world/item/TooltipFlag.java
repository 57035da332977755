// Stand-in for the host class net.minecraft.world.item.TooltipFlag: normal or advanced (F3+H) tooltips.
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL, ADVANCED;
}
