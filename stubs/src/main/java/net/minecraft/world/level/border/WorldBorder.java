// Stand-in for the host class net.minecraft.world.level.border.WorldBorder: the square edge of the world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public double centerX;
    public double centerZ;
    public double size = 5.9999968E7D;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2.0D;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
