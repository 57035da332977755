// Stand-in for the host class net.minecraft.world.item.BowItem: a bow and its draw power curve.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** Draw power from ticks drawn: rises to 1.0 at 20 ticks. */
    public static float getPowerForTime(int ticks) {
        float seconds = ticks / 20.0F;
        return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
    }
}
