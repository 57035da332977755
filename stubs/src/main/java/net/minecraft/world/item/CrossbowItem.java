// Stand-in for the host class net.minecraft.world.item.CrossbowItem: a crossbow.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
