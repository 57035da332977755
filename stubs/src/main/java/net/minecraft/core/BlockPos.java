// Stand-in for the host class net.minecraft.core.BlockPos: an immutable integer block position.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Final and standalone here, where the game's BlockPos extends Vec3i and has a mutable subclass.
 */
public final class BlockPos {
    /** Packs x and z into 26 bits each and y into 12 bits of one long, as the game does. */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buf, pos) -> buf.writeLong(((long) pos.x & 0x3FFFFFFL) << 38 | ((long) pos.z & 0x3FFFFFFL) << 12 | (pos.y & 0xFFFL)),
            buf -> {
                long packed = buf.readLong();
                return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
            });

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos immutable() {
        return this;
    }

    public Vec3 getBottomCenter() {
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        // Multiplies x by an extra constant; the game's Vec3i hash adds x unscaled, so hash values
        // differ from the game's.
        return (y + z * 31) * 31 + x * 0x9E3779B1;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
