/*
 * Tests Kamui. N channels the caster into its own cell in the Kamui dimension and back out. Shift
 * plus N captures a looked-at target into Kamui, or sends it out when used from inside the cell.
 * The tests also check that protected targets are refused, that the cooldown and the no-Sharingan
 * effects apply, and that damage or a genjutsu trance stops the ability. The static helpers here
 * are shared with KamuiControlTest.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import top.theillusivec4.curios.api.CuriosApi;

class KamuiTest {
    static ServerPlayer caster(Game game) {
        ServerPlayer player = game.login("Obito");
        Game.equip(player, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        return player;
    }

    /** Arrivals land within 4 blocks of the cell centre (a multiple of 2048), where the control block sits at y 118. */
    static BlockPos controlBlock(Entity entity) {
        // Rounds x and z to the nearest multiple of 2048. For example, x 2051.3 gives 2051.3 /
        // 2048 ≈ 1.0016, which rounds to 1, giving 2048. Math.round returns a long, which is cast
        // to int before multiplying.
        return new BlockPos((int) Math.round(entity.getX() / 2048) * 2048, 118, (int) Math.round(entity.getZ() / 2048) * 2048);
    }

    static void shiftN(Game game) {
        // One tick passes between pressing shift and tapping N. Shift is released afterwards, so
        // later taps are plain N.
        game.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.tick();
        game.tap(GLFW.GLFW_KEY_N);
        game.release(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    static void lookAt(Entity from, Entity to) {
        // Aims at one block above the target's feet. Yaw uses atan2(-dx, dz), so a target straight
        // along +z gives yaw 0. Pitch is the negated arcsine of the normalised y, so a target
        // above gives a negative pitch.
        Vec3 d = to.position().add(0.0D, 1.0D, 0.0D).subtract(from.getEyePosition());
        from.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        from.setXRot((float) -Math.toDegrees(Math.asin(d.normalize().y)));
    }

    @Test
    void nChannelsIntoTheOwnCellAndBackAndShiftNCapturesAndSendsOut() {
        Game game = new Game();
        ServerPlayer player = caster(game);
        player.setGameMode(GameType.CREATIVE);
        Mob zombie = game.spawn(EntityType.ZOMBIE, player.level(), 0.5D, 64.0D, 4.5D);

        // Shift plus N pulls the zombie into Kamui within 100 ticks and leaves particles in the
        // overworld.
        shiftN(game);
        game.tick(100);
        assertSame(KamuiManager.DIMENSION, zombie.level().dimension());
        assertFalse(player.serverLevel().particles.isEmpty());

        // The own channel blocks movement input.
        game.tap(GLFW.GLFW_KEY_N);
        // Holding W for 99 ticks leaves Z unchanged. On the 100th tick the player arrives in
        // Kamui, and the client level follows.
        game.press(GLFW.GLFW_KEY_W);
        game.tick(99);
        game.release(GLFW.GLFW_KEY_W);
        assertEquals(0.5D, player.getZ());
        game.tick();
        Level kamui = player.level();
        assertSame(KamuiManager.DIMENSION, kamui.dimension());
        assertSame(KamuiManager.DIMENSION, game.client.level.dimension());
        // The player arrives at y 118 standing on KAMUI_BLOCK, with the control block at the cell
        // centre and terrain reaching down to y 16.
        assertTrue(player.getY() == 118.0D && kamui.getBlockState(player.blockPosition().offset(0, -1, 0)).is(GarsarioByakugan.KAMUI_BLOCK.get()));
        assertTrue(kamui.getBlockState(controlBlock(player)).is(GarsarioByakugan.KAMUI_CONTROL_BLOCK.get()));
        assertTrue(kamui.blocks.keySet().stream().anyMatch(pos -> pos.getY() == 16), "pillar terrain");

        game.tick(30);
        // From inside the cell, shift plus N sends the looked-at zombie out to block (0, 64, 0) in
        // the overworld.
        lookAt(player, zombie);
        shiftN(game);
        game.tick(100);
        assertSame(Level.OVERWORLD, zombie.level().dimension());
        assertEquals(new BlockPos(0, 64, 0), zombie.blockPosition());

        // N from inside the cell returns the player to 0.5, 64, 0.5 in the overworld.
        game.tap(GLFW.GLFW_KEY_N);
        game.tick(100);
        assertSame(Level.OVERWORLD, player.level().dimension());
        assertEquals(List.of(0.5D, 64.0D, 0.5D), List.of(player.getX(), player.getY(), player.getZ()));
    }

    /**
     * A test entity type with the elder guardian's id, used below as one of the protected targets.
     */
    static final EntityType<Mob> ELDER_GUARDIAN = new EntityType<>("minecraft:elder_guardian", 2.0F, 2.0F, 1.0F, false);

    static String lastMessage(ServerPlayer player) {
        return Game.actionBar(player).getLast();
    }

    @Test
    void protectedTargetsAreRefused() {
        Game game = new Game();
        ServerPlayer player = caster(game);
        ServerPlayer creative = game.login("Rin");
        creative.setGameMode(GameType.CREATIVE);
        creative.setPos(0.5D, 64.0D, 4.5D);
        Mob strong = game.spawn(EntityType.ZOMBIE, player.level(), 4.5D, 64.0D, 0.5D);
        // Raising max health to 200 makes this zombie one of the refused targets.
        strong.maxHealth = 200.0F;
        Mob tagged = game.spawn(ELDER_GUARDIAN, player.level(), -4.5D, 64.0D, 0.5D);
        EnderDragon dragon = new EnderDragon(EntityType.ENDER_DRAGON, player.level());
        dragon.setPos(0.5D, 64.0D, -20.5D);
        player.level().addFreshEntity(dragon);
        // The targets are a creative player, the high-health zombie, the elder guardian and the
        // dragon. The third argument names the target if an assertion fails.
        for (Entity target : List.of(creative, strong, tagged, dragon)) {
            lookAt(player, target);
            shiftN(game);
            assertEquals("That target cannot be moved", lastMessage(player), target.toString());
        }
    }

    @Test
    void cooldownIsSkippedInTheOwnCellAndKamuiWeakensWithoutASharingan() {
        Game game = new Game();
        ServerPlayer player = caster(game);
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        game.tap(GLFW.GLFW_KEY_N);
        game.tick(100);
        long entered = player.level().getGameTime();
        // Entering the cell sets the Kamui ready time to 1200 ticks after entry.
        assertEquals(entered + 1200L, SharinganData.getKamuiReadyAt(eyes));
        game.tick(30);

        // With the Sharingan taken out of the curios head slot inside the cell, the next tick
        // applies weakness 0 and slowness 1. The eyes are then put back and reactivated with G.
        var head = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("head").orElseThrow().getStacks();
        head.setStackInSlot(0, ItemStack.EMPTY);
        game.tick();
        assertEquals(0, player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(1, player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        head.setStackInSlot(0, eyes);
        game.tap(GLFW.GLFW_KEY_G);

        // N from inside the cell works at once despite the cooldown, and leaving does not change
        // the ready time. Back in the overworld, N is refused with a recharge message.
        game.tap(GLFW.GLFW_KEY_N);
        assertEquals("Kamui...", lastMessage(player));
        game.tick(100);
        assertSame(Level.OVERWORLD, player.level().dimension());
        assertEquals(entered + 1200L, SharinganData.getKamuiReadyAt(eyes));
        game.tick(30);
        game.tap(GLFW.GLFW_KEY_N);
        assertTrue(lastMessage(player).startsWith("Kamui recharges in "), lastMessage(player));
    }

    @Test
    void damageInterruptsAndATranceBlocks() {
        Game game = new Game();
        ServerPlayer player = caster(game);
        game.tap(GLFW.GLFW_KEY_N);
        game.tick(10);
        // Damage during the channel interrupts it, and 100 ticks later the player is still in the
        // overworld.
        player.hurt(player.damageSources().magic(), 1.0F);
        assertEquals("Kamui was interrupted", lastMessage(player));
        game.tick(100);
        assertSame(Level.OVERWORLD, player.level().dimension());

        // Another Sharingan user in genjutsu mode, eye to eye with the caster, puts it in a trance.
        ServerPlayer itachi = game.login("Itachi");
        // Itachi stands at z 5.5 facing -z toward the caster and is switched into genjutsu mode by
        // calling the mod methods directly.
        itachi.moveTo(0.5D, 64.0D, 5.5D, 180.0F, 0.0F);
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        GarsarioByakugan.toggle(itachi);
        GarsarioByakugan.useAbility(itachi, 1);
        game.tick(5);
        game.tap(GLFW.GLFW_KEY_N);
        assertEquals("Kamui cannot be used inside a genjutsu", lastMessage(player));
    }
}
