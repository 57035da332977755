/*
 * Tests the genjutsu trap: a player who looks at a Sharingan user in genjutsu mode is caught, its
 * HUD shows rounds of key challenges, and solving three rounds frees it. The stare helper sets up
 * both players. shownKeys reads the challenge labels from the last rendered GUI and maps them back
 * to GLFW keys, and solve types them round by round. Assertions read the trance state from
 * GarsarioByakuganClient, the victim's effects, and payloads queued for the caster in
 * Network.UNDELIVERED.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.garsario.byakugan.client.GarsarioByakuganClient;
import gg.garsario.byakugan.net.GenjutsuTargetPayload;
import gg.garsario.byakugan.net.ToggleByakuganPayload;
import gg.garsario.byakugan.net.UseEyeAbilityPayload;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Network;

class GenjutsuTest {
    /**
     * LABELS and KEYS are parallel lists: the label at index i stands for the key at index i,
     * which is what the indexOf lookup in shownKeys relies on.
     */
    private static final List<String> LABELS = List.of("W", "A", "S", "D", "F", "Q", "SHIFT", "SPACE");
    private static final int[] KEYS = {GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_D,
            GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_SPACE};

    /** Victim (this client) at z 8.5 looking -z at Itachi (remote, Sharingan on, genjutsu mode on) at z 0.5. */
    private static ServerPlayer[] stare(Game game) {
        ServerPlayer victim = game.login("Sasuke");
        ServerPlayer itachi = game.login("Itachi");
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        victim.moveTo(0.5D, 64.0D, 8.5D, 180.0F, 0.0F);
        // Itachi is activated and switched to genjutsu mode by sending payloads as Itachi, rather
        // than by key taps.
        Network.toServer(itachi, ToggleByakuganPayload.INSTANCE);
        Network.toServer(itachi, new UseEyeAbilityPayload(1));
        return new ServerPlayer[] {victim, itachi};
    }

    /** The challenge keys the trapped player's HUD shows in a frame, as GLFW keys. */
    private static List<Integer> shownKeys(Game game) {
        // Renders a frame first so that lastGui reflects the current state. Only text draws whose
        // text is one of the labels count.
        game.frame(0.0F);
        return game.client.gameRenderer.lastGui.draws.stream()
                .filter(draw -> draw.kind().equals("text") && LABELS.contains(draw.text()))
                .map(draw -> KEYS[LABELS.indexOf(draw.text())]).toList();
    }

    /** Types the keys the HUD shows, then a tick; rounds times. */
    private static void solve(Game game, int rounds) {
        // Each round renders, presses and releases every shown key in order, then runs one tick.
        for (int round = 0; round < rounds; round++) {
            shownKeys(game).forEach(key -> {
                game.press(key);
                game.release(key);
            });
            game.tick();
        }
    }

    @Test
    void aPlayerLookingAtTheSharinganIsTrappedUntilItSolvesThreeRounds() {
        Game game = new Game();
        ServerPlayer[] players = stare(game);
        ServerPlayer victim = players[0];
        // Five ticks of staring are enough to be trapped.
        game.tick(5);

        assertTrue(GarsarioByakuganClient.isGenjutsuActive());
        assertTrue(victim.hasEffect(MobEffects.CONFUSION));
        // The caster is sent a GenjutsuTargetPayload with the victim's id and true, and the
        // payload is still queued for it in UNDELIVERED.
        assertTrue(Network.UNDELIVERED.get(players[1].getUUID()).contains(new GenjutsuTargetPayload(victim.getId(), true)));
        game.frame(0.0F);
        // During the trance the sky and fog are tinted red.
        assertEquals(new Vec3(0.72D, 0.01D, 0.01D), game.client.gameRenderer.skyColor);
        assertEquals(new Vector3f(0.55F, 0.0F, 0.0F), game.client.gameRenderer.fogColor);
        // No challenge is shown at first. After 60 more ticks, five keys appear.
        assertEquals(List.of(), shownKeys(game));
        game.tick(60);
        assertEquals(5, shownKeys(game).size());

        solve(game, 3);
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());
        assertEquals(List.of(), shownKeys(game));
        // Only two messages appear over the whole trance: one on capture and one on release.
        assertEquals(List.of("You are caught in a genjutsu", "The genjutsu is broken"), Game.actionBar(victim));
    }

    @Test
    void onlyALookAtTheEyesWithin16BlocksAndInSightTraps() {
        Game game = new Game();
        ServerPlayer victim = stare(game)[0];
        // Three looks that must fail: a yaw 11 degrees off, a distance of 16.1 blocks, and a stone
        // block at (0, 65, 4) standing between the two players.
        victim.moveTo(0.5D, 64.0D, 8.5D, 191.0F, 0.0F);
        game.tick(5);
        victim.moveTo(0.5D, 64.0D, 16.6D, 180.0F, 0.0F);
        game.tick(5);
        victim.moveTo(0.5D, 64.0D, 8.5D, 180.0F, 0.0F);
        victim.level().setBlock(new BlockPos(0, 65, 4), Blocks.STONE.defaultBlockState(), 3);
        game.tick(5);
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());

        victim.level().removeBlock(new BlockPos(0, 65, 4), false);
        // At exactly 16 blocks and 9 degrees off, the look still traps.
        victim.moveTo(0.5D, 64.0D, 16.5D, 189.0F, 0.0F);
        game.tick(5);
        assertTrue(GarsarioByakuganClient.isGenjutsuActive());
    }

    @Test
    void theTranceHoldsTheVictimAWrongKeyRestartsAndSolvingGrants40TicksOfCooldown() {
        Game game = new Game();
        ServerPlayer victim = stare(game)[0];
        game.tick(5);
        // Holding W for a tick does not move the victim, and a position set directly is pulled
        // back on the next tick.
        game.press(GLFW.GLFW_KEY_W);
        game.tick();
        game.release(GLFW.GLFW_KEY_W);
        assertEquals(new Vec3(0.5D, 64.0D, 8.5D), victim.position());
        victim.setPos(3.0D, 64.0D, 8.5D);
        game.tick();
        assertEquals(new Vec3(0.5D, 64.0D, 8.5D), victim.position());

        game.tick(60);
        solve(game, 1);
        assertTrue(prompt(game).endsWith("round 2 of 3"));
        // Picks the first key in KEYS that differs from the first shown key. The filter calls
        // shownKeys, which renders a frame each time.
        int wrong = Arrays.stream(KEYS).filter(key -> key != shownKeys(game).get(0)).findFirst().orElseThrow();
        // A wrong key clears the challenge at once, and after 60 ticks the prompt is back at round
        // 1.
        game.press(wrong);
        game.release(wrong);
        game.tick();
        assertEquals(List.of(), shownKeys(game));
        game.tick(60);
        assertTrue(prompt(game).endsWith("round 1 of 3"));

        solve(game, 3);
        // Counting the final tick of solve, the player stays free for 39 ticks and is caught again
        // within the next 5, which is roughly the 40-tick cooldown the test name gives.
        game.tick(38);
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());
        game.tick(5);
        assertTrue(GarsarioByakuganClient.isGenjutsuActive());
    }

    @Test
    void deathAndADimensionChangeEndTheTranceAndALoginRestoresIt() {
        Game game = new Game();
        ServerPlayer[] players = stare(game);
        game.tick(5);
        // Logging out ends the trance on the client. Logging back in restores it at once and
        // queues a new true payload for the caster.
        game.logout(players[0]);
        game.tick();
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());
        ServerPlayer victim = game.login("Sasuke");
        assertTrue(GarsarioByakuganClient.isGenjutsuActive());
        assertTrue(Network.UNDELIVERED.get(players[1].getUUID()).contains(new GenjutsuTargetPayload(victim.getId(), true)));

        // Moving to the Kamui dimension ends the trance. Returning and staring for 5 ticks traps
        // the victim again.
        victim.teleportTo(game.server.getLevel(KamuiManager.DIMENSION), 0.5D, 64.0D, 8.5D, Set.of(), 180.0F, 0.0F);
        game.tick();
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());
        victim.teleportTo(game.server.overworld(), 0.5D, 64.0D, 8.5D, Set.of(), 180.0F, 0.0F);
        game.tick(5);
        assertTrue(GarsarioByakuganClient.isGenjutsuActive());

        // 100 magic damage kills the victim. Death ends the trance at once and queues a false
        // payload for the caster.
        victim.hurt(victim.damageSources().magic(), 100.0F);
        assertFalse(GarsarioByakuganClient.isGenjutsuActive());
        assertTrue(Network.UNDELIVERED.get(players[1].getUUID()).contains(new GenjutsuTargetPayload(victim.getId(), false)));
    }

    /**
     * Returns the first drawn text that starts with the prompt, or an empty string if there is
     * none, so an endsWith check fails instead of throwing.
     */
    private static String prompt(Game game) {
        game.frame(0.0F);
        return game.client.gameRenderer.lastGui.draws.stream().map(GuiGraphics.Draw::text)
                .filter(text -> text != null && text.startsWith("Break the genjutsu")).findFirst().orElse("");
    }
}
