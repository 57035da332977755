// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntityType: makes block entities for its valid blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final BiFunction<BlockPos, BlockState, ? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(BiFunction<BlockPos, BlockState, ? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public static final class Builder<T extends BlockEntity> {
        private final BiFunction<BlockPos, BlockState, ? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BiFunction<BlockPos, BlockState, ? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BiFunction<BlockPos, BlockState, ? extends T> factory, Block... blocks) {
            // Set.of throws if the same block is passed twice, unlike Minecraft, whose builder
            // copies the blocks into an immutable set that drops duplicates.
            return new Builder<>(factory, Set.of(blocks));
        }

        /** The argument is the data fixer type, which the stand-in has none of. */
        public BlockEntityType<T> build(Object dataType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
