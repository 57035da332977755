/*
 * Exercises Amaterasu through simulated key taps, ticks and payloads. Each test builds a fresh
 * Game and logs in a Sharingan caster, who taps G to activate the eyes and B to cast. The tests
 * then check block states, burning state, health and action-bar messages. The burning helper
 * treats an entity as burning only when it has the persistent flag and exactly 60 remaining fire
 * ticks. The flames are put out by the owner's click, by shift plus B, or by an
 * ExtinguishAmaterasuPayload, and the tests check each of these routes.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.entity.PartEntity;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import gg.garsario.byakugan.net.ExtinguishAmaterasuPayload;
import standin.Game;
import standin.Network;

class AmaterasuTest {
    /**
     * FIRE is the block just before WALL along +x, where the ray's flames are expected to land.
     */
    private static final BlockPos WALL = new BlockPos(4, 65, 0);
    private static final BlockPos FIRE = new BlockPos(3, 65, 0);

    /**
     * Both conditions must hold, so an entity on ordinary fire with a different tick count does
     * not count as burning.
     */
    private static boolean burning(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("garsario_amaterasu_burning") && entity.getRemainingFireTicks() == 60;
    }

    @Test
    void rayBurnsWhatItHitsUntilTheOwnerPutsItOut() {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        ServerPlayer sasuke = game.login("Sasuke");
        sasuke.moveTo(0.5D, 64.0D, -3.5D, 0.0F, 0.0F);
        Mob zombie = game.spawn(EntityType.ZOMBIE, itachi.level(), 0.5D, 64.0D, 4.5D);
        // A second stone wall sits two blocks further along x. Once the first wall burns away, the
        // fire moves on to FIRE offset by 2, just before the second wall.
        game.server.overworld().setBlock(WALL, Blocks.STONE.defaultBlockState(), 3);
        game.server.overworld().setBlock(WALL.offset(2, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);

        // Yaw -90 faces +x, toward the walls.
        itachi.setYRot(-90.0F);
        game.tap(GLFW.GLFW_KEY_B);
        // The fire appears within 30 ticks of the cast. The wall still stands 99 ticks later and
        // is air on the next tick, so it burns away 130 ticks after the cast.
        game.tick(30);
        assertTrue(game.server.overworld().getBlockState(FIRE).is(GarsarioByakugan.AMATERASU_FIRE.get()));
        game.tick(99);
        assertFalse(game.server.overworld().getBlockState(WALL).isAir());
        game.tick();
        assertTrue(game.server.overworld().getBlockState(WALL).isAir());
        game.tick();
        assertTrue(game.server.overworld().getBlockState(FIRE.offset(2, 0, 0)).is(GarsarioByakugan.AMATERASU_FIRE.get()));

        // Yaw 0 faces +z toward the zombie at z 4.5, then yaw 180 faces -z toward Sasuke at z
        // -3.5, so the ray sweeps across both.
        itachi.setYRot(0.0F);
        game.tick();
        itachi.setYRot(180.0F);
        game.tick(10);
        assertTrue(burning(zombie) && burning(sasuke));

        // Sasuke does not own the fire, so the payload is refused with a message and the block
        // stays. The left click that follows removes it.
        Network.toServer(sasuke, new ExtinguishAmaterasuPayload(FIRE, 0));
        assertEquals(List.of("Only the caster can put out these flames"), Game.actionBar(sasuke));
        assertFalse(game.server.overworld().getBlockState(FIRE).isAir());
        game.leftClickBlock(FIRE);
        assertTrue(game.server.overworld().getBlockState(FIRE).isAir());

        // The burning flag lives in persistent data, so it survives logout and the rejoined player
        // is still burning one tick later.
        game.logout(sasuke);
        ServerPlayer back = game.login("Sasuke");
        game.tick();
        assertTrue(burning(back));
        // Rejoining restarts the burn schedule: the burning sound plays at once.
        assertTrue(back.level().sounds.stream().anyMatch(played -> played.source() == back
                && played.sound() == GarsarioByakugan.AMATERASU_BURNING_SOUND.get()));
        // In creative mode the burning flag is cleared on the next tick.
        back.setGameMode(GameType.CREATIVE);
        game.tick();
        assertFalse(back.getPersistentData().getBoolean("garsario_amaterasu_burning"));

        // Shift is held for a tick before B is tapped. Shift plus B puts out the caster's flames
        // instead of casting: the zombie stops burning, the remaining fire block becomes air, and
        // a message confirms it.
        game.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.tick();
        game.tap(GLFW.GLFW_KEY_B);
        assertFalse(burning(zombie));
        assertTrue(game.server.overworld().getBlockState(FIRE.offset(2, 0, 0)).isAir());
        assertEquals("Your Amaterasu flames are extinguished", Game.actionBar(itachi).getLast());
    }

    @Test
    void cooldownCountsDownInWholeSecondsAndRecastingCancels() {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        Mob zombie = game.spawn(EntityType.ZOMBIE, itachi.level(), 0.5D, 64.0D, 4.5D);
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);

        // Casting applies slowness to the caster. A second B within 10 ticks cancels the cast and
        // removes the slowness, and 30 ticks later the zombie has still not been set burning.
        game.tap(GLFW.GLFW_KEY_B);
        assertTrue(itachi.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        game.tick(10);
        game.tap(GLFW.GLFW_KEY_B);
        assertFalse(itachi.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        game.tick(30);
        assertFalse(burning(zombie));
        // 5958 ticks left: 297.9 s, shown rounded up.
        game.tap(GLFW.GLFW_KEY_B);
        // The action bar lists the messages in order. The cancelled cast still started the
        // cooldown, which is shown in whole seconds rounded up.
        assertEquals(List.of("Sharingan activated", "Amaterasu cancelled", "Amaterasu recharges in 298 s"),
                Game.actionBar(itachi));
    }

    @Test
    void unbreakableBlocksStayAndFireImmuneTargetsTakeMagicDamageUntilDeath() {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        ServerLevel level = itachi.serverLevel();
        // A KAMUI_BLOCK at WALL outlasts the same ticks that removed the stone, and the fire still
        // forms in front of it.
        level.setBlock(WALL, GarsarioByakugan.KAMUI_BLOCK.get().defaultBlockState(), 3);
        WitherBoss wither = new WitherBoss(EntityType.WITHER, level);
        wither.moveTo(0.5D, 64.0D, 4.5D, 0.0F, 0.0F);
        level.addFreshEntity(wither);
        EnderDragon dragon = new EnderDragon(EntityType.ENDER_DRAGON, level);
        dragon.moveTo(0.5D, 64.0D, -40.0D, 0.0F, 0.0F);
        level.addFreshEntity(dragon);
        // A part of the dragon is placed at Sasuke's old spot on -z while the dragon itself is 40
        // blocks away. The burning(dragon) check shows that hitting the part burns its parent.
        PartEntity<EnderDragon> head = new PartEntity<>(dragon) {
        };
        head.moveTo(0.5D, 64.0D, -3.5D, 0.0F, 0.0F);
        level.addFreshEntity(head);
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);

        itachi.setYRot(-90.0F);
        game.tap(GLFW.GLFW_KEY_B);
        game.tick(30);
        itachi.setYRot(0.0F);
        game.tick();
        itachi.setYRot(180.0F);
        game.tick(101);
        assertTrue(level.getBlockState(WALL).is(GarsarioByakugan.KAMUI_BLOCK.get()));
        assertTrue(level.getBlockState(FIRE).is(GarsarioByakugan.AMATERASU_FIRE.get()));
        assertTrue(burning(wither) && burning(dragon));
        // Both bosses start at full health (300 and 200) and, despite fire immunity, each has lost
        // 6 health to the burn.
        assertEquals(300.0F - 6, wither.getHealth());
        assertEquals(200.0F - 6, dragon.getHealth());
        // At 1 health the next 20 ticks of burning kill the wither, and its death removes the flag
        // key entirely rather than setting it false.
        wither.setHealth(1.0F);
        game.tick(20);
        assertTrue(wither.isDeadOrDying());
        assertFalse(wither.getPersistentData().contains("garsario_amaterasu_burning"));
    }

    @Test
    void onlyAnEmptyHandWithinSixBlocksPutsOutTheFire() {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        ServerLevel level = itachi.serverLevel();
        // The fire is placed directly with its owner set by hand, so no cast is needed.
        level.setBlock(FIRE, GarsarioByakugan.AMATERASU_FIRE.get().defaultBlockState(), 3);
        ((AmaterasuFireBlockEntity) level.getBlockEntity(FIRE)).setOwner(itachi.getUUID());

        // Neither this payload with 2 nor the next one, sent from x -3 (about 6.5 blocks from the
        // block's centre), puts the fire out. The single-message assertion below shows both were
        // refused silently.
        Network.toServer(itachi, new ExtinguishAmaterasuPayload(FIRE, 2));
        itachi.moveTo(-3.0D, 64.0D, 0.5D, 0.0F, 0.0F);
        Network.toServer(itachi, new ExtinguishAmaterasuPayload(FIRE, 0));
        itachi.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // With the Sharingan in the main hand, a right click by the owner is refused with the
        // caster message and the fire stays. A payload with 1 from close range then clears it.
        itachi.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarsarioByakugan.SHARINGAN.get()));
        game.rightClickBlock(FIRE, Direction.UP);
        assertEquals(List.of("Only the caster can put out these flames"), Game.actionBar(itachi));
        assertTrue(level.getBlockState(FIRE).is(GarsarioByakugan.AMATERASU_FIRE.get()));
        Network.toServer(itachi, new ExtinguishAmaterasuPayload(FIRE, 1));
        assertTrue(level.getBlockState(FIRE).isAir());
    }
}
