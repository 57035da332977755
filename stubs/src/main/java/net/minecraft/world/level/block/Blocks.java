// Stand-in for the host class net.minecraft.world.level.block.Blocks: air, and stone for the host's terrain.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission().air());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));

    private Blocks() {
    }
}
