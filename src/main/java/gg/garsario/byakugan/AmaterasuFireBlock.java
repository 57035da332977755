package gg.garsario.byakugan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The black fire left by Amaterasu. Its block entity keeps the owner, so only the owner can put it
 * out.
 */
public final class AmaterasuFireBlock extends Block implements EntityBlock {
    public AmaterasuFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // The block has no properties that depend on its neighbours, so every position gets the
    // default state.
    public BlockState stateForPosition(BlockGetter level, BlockPos pos) {
        return defaultBlockState();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AmaterasuFireBlockEntity(pos, state);
    }
}
