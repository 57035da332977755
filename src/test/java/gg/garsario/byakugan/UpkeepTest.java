/*
 * Checks what active eyes cost and do over time. An active Byakugan drains one charge per tick
 * plus food, grants night vision and haste, and keeps one looping sound on the client until it
 * switches off. Hunger switches it off, a full food bar recharges it, and creative mode keeps it
 * full. The Sharingan test lands a hundred mob hits and expects about half to be dodged by a
 * sidestep to a free spot, each with a dodge sound.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class UpkeepTest {
    private static long count(ServerPlayer player, SoundEvent sound) {
        // Compares by reference, so the played event must be the registered instance itself.
        return player.level().sounds.stream().filter(s -> s.sound() == sound).count();
    }

    private static List<SoundInstance> loops(List<SoundInstance> sounds) {
        // Matches client sound instances by the loop sound's location, since the client holds
        // instances rather than the SoundEvent.
        return sounds.stream().filter(s -> s.getLocation().equals(GarsarioByakugan.LOOP_SOUND.get().getLocation())).toList();
    }

    @Test
    void anActiveByakuganDrainsChargeAndFoodUntilItTurnsOff() {
        Game game = new Game();
        ServerPlayer player = game.login("Hinata");
        ItemStack eyes = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        SoundManager sounds = game.client.getSoundManager();
        assertEquals(1, loops(sounds.playing).size());
        game.tick(80);
        // Charge falls by one per tick: 1200 full minus 80 ticks.
        assertEquals(1200 - 80, ByakuganData.getChargeTicks(eyes));
        // 80 active ticks cost exactly one food point, from the full 20 down to 19.
        assertEquals(19, player.getFoodData().getFoodLevel());
        assertEquals(0, player.getEffect(MobEffects.NIGHT_VISION).getAmplifier());
        // Haste (DIG_SPEED) at amplifier 2 is level III; night vision is at amplifier 0, level I.
        assertEquals(2, player.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        game.tick(120);
        // After 200 ticks the server has played the loop sound only once, so it is started once
        // per activation.
        assertEquals(1, count(player, GarsarioByakugan.LOOP_SOUND.get()));
        // 80 + 120 + 995 = 1195 ticks leave 5 charge, so the eyes stay on; 5 more ticks empty the
        // charge at exactly 1200.
        game.tick(995);
        assertTrue(ByakuganData.isActive(eyes));
        game.tick(5);
        assertFalse(ByakuganData.isActive(eyes));
        assertEquals(0, ByakuganData.getChargeTicks(eyes));
        // Running out of charge posts its own message, distinct from a manual deactivation.
        assertEquals(List.of("Byakugan activated", "The Byakugan ran out of charge"), Game.actionBar(player));
        assertTrue(loops(sounds.playing).isEmpty());
        // The client loop is actively stopped: it moves from the playing list to the stopped list.
        assertEquals(1, loops(sounds.stopped).size());
        game.tick(40);
        // Within 40 ticks of switching off, neither effect is left, so they are not renewed once
        // the eyes are off.
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION) || player.hasEffect(MobEffects.DIG_SPEED));
    }

    @Test
    void hungerTurnsItOffFullFoodRechargesAndCreativeKeepsFullCharge() {
        Game game = new Game();
        ServerPlayer player = game.login("Hinata");
        ItemStack eyes = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        player.getFoodData().setFoodLevel(1);
        game.tap(GLFW.GLFW_KEY_G);
        game.tick(80);
        // With 1 food, the first 80-tick food cost empties the bar and hunger switches the eyes
        // off.
        assertFalse(ByakuganData.isActive(eyes));
        assertEquals(0, player.getFoodData().getFoodLevel());
        assertEquals("Hunger deactivated the Byakugan", Game.actionBar(player).get(1));

        ByakuganData.setChargeTicks(eyes, 0);
        player.getFoodData().setFoodLevel(19);
        // At 19 food the charge does not refill; only a full bar of 20 recharges it, at one per
        // tick, so 100 ticks give 100.
        game.tick(100);
        assertEquals(0, ByakuganData.getChargeTicks(eyes));
        player.getFoodData().setFoodLevel(20);
        game.tick(100);
        assertEquals(100, ByakuganData.getChargeTicks(eyes));

        player.setGameMode(GameType.CREATIVE);
        game.tap(GLFW.GLFW_KEY_G);
        game.tick(200);
        assertTrue(ByakuganData.isActive(eyes));
        // The charge was 100 before this; in creative it reads a full 1200 and food stays at 20,
        // so creative tops the charge up rather than only pausing the drain.
        assertEquals(1200, ByakuganData.getChargeTicks(eyes));
        assertEquals(20, player.getFoodData().getFoodLevel());
    }

    @Test
    void anActiveSharinganDodgesAboutHalfTheHitsFromLivingAttackersToAFreeSpot() {
        Game game = new Game();
        ServerPlayer player = game.login("Sasuke");
        Game.equip(player, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        Mob zombie = game.spawn(EntityType.ZOMBIE, player.level(), 3.5D, 64.0D, 0.5D);
        // A stone column east of the player: side-steps that way are blocked.
        player.level().setBlock(new BlockPos(1, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        player.level().setBlock(new BlockPos(1, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        DamageSources damage = player.damageSources();
        // Each hit starts from the same spot at full health, so each hit's outcome is judged on
        // its own.
        int dodged = 0;
        for (int hit = 0; hit < 100; hit++) {
            player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
            player.setHealth(20.0F);
            long dodgeSounds = count(player, GarsarioByakugan.SHARINGAN_DODGE_SOUND.get());
            // hurt returns false on a dodge: health stays at 20 and the player moves; a landed hit
            // costs 2 health and leaves the player in place.
            if (player.hurt(damage.mobAttack(zombie), 2.0F)) {
                assertEquals(18.0F, player.getHealth());
                assertEquals(new Vec3(0.5D, 64.0D, 0.5D), player.position());
            } else {
                dodged++;
                assertEquals(20.0F, player.getHealth());
                assertEquals(0.85D, player.position().subtract(new Vec3(0.5D, 64.0D, 0.5D)).length(), 1.0E-6D);
                // A 0.85 step toward +x would put the 0.6-wide box at x 1.05 to 1.65, inside the
                // stone at x 1, so this check shows the dodge picks a direction that is free.
                assertTrue(player.level().noCollision(player, player.getBoundingBox()));
                assertEquals(dodgeSounds + 1, count(player, GarsarioByakugan.SHARINGAN_DODGE_SOUND.get()));
            }
        }
        // Each dodge is a one-in-two chance, so over 100 hits the band from 26 to 74 keeps random
        // streaks from failing the test.
        assertTrue(dodged > 25 && dodged < 75, "dodged " + dodged);
        // Hits without a living attacker always land.
        for (int hit = 0; hit < 20; hit++) {
            assertTrue(player.hurt(damage.magic(), 0.1F));
        }
    }
}
