/*
 * Block that, when used with an empty hand, lets a permitted player open a Kamui control screen.
 * On the server it asks KamuiManager whether the player may use the control at this position, then
 * either sends an OpenKamuiControlPayload carrying the position to that player or shows a denial
 * message.
 */
package gg.garsario.byakugan;

import gg.garsario.byakugan.net.OpenKamuiControlPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

public final class KamuiControlBlock extends Block {
    public KamuiControlBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (KamuiManager.canUseControl(serverPlayer, pos)) {
                PacketDistributor.sendToPlayer(serverPlayer, new OpenKamuiControlPayload(pos));
            } else {
                // The true argument shows the message above the hotbar instead of in chat.
                serverPlayer.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_control_owner_only"), true);
            }
        }
        // Returns success on the client and consume on the server, whether or not access was
        // granted.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
