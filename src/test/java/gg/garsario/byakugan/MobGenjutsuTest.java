/*
 * Drives the Sharingan's genjutsu mode from key presses. G activates the worn eyes and V arms
 * genjutsu, and a zombie caught in the gaze loses its AI. The tests check how long the freeze
 * lasts, that it is undone after a chunk reload, and how genjutsu charge drains and then forces a
 * recharge. outlines reads one rendered frame to see which colour is drawn around the mob.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class MobGenjutsuTest {
    /** The colours of the outlines drawn in a frame. */
    private static Set<Integer> outlines(Game game) {
        // Renders one frame so the buffer source holds this frame's draws; only vertices of
        // batches whose render type is named "outline" count, and the set reduces them to distinct
        // colours.
        game.frame(0.0F);
        return game.client.renderBuffers().bufferSource().drawn.stream()
                .filter(batch -> batch.type().name().equals("outline"))
                .flatMap(batch -> batch.vertices().stream()).map(vertex -> vertex.color).collect(Collectors.toSet());
    }

    /** Itachi, in Sharingan genjutsu mode, gazes at a zombie until it freezes. */
    private static Mob frozenZombie(Game game) {
        ServerPlayer itachi = game.login("Itachi");
        Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        Mob zombie = game.spawn(EntityType.ZOMBIE, itachi.level(), 0.5D, 64.0D, 8.5D);
        game.tap(GLFW.GLFW_KEY_G);
        game.tap(GLFW.GLFW_KEY_V);
        // Ticks until the gaze has taken effect, so callers always get a mob that is already
        // frozen, however many ticks that took.
        while (!zombie.isNoAi()) {
            game.tick();
        }
        return zombie;
    }

    @Test
    void theMobInTheGazeFreezesFor600TicksThenGetsItsAiBack() {
        Game game = new Game();
        Mob zombie = frozenZombie(game);
        // While the mob is frozen, outlines are drawn in one colour only, 0xFFFF2028.
        assertEquals(Set.of(0xFFFF2028), outlines(game));
        // A second V press releases genjutsu, so the ticks below show the freeze running down on
        // its own rather than being renewed by the gaze.
        game.tap(GLFW.GLFW_KEY_V);

        game.tick(598);
        assertTrue(zombie.isNoAi());
        game.tick();
        // The mob is still frozen 598 ticks after the release and free one tick later, so any
        // change to the freeze length shows up here.
        assertFalse(zombie.isNoAi());
        // Once the AI is back, the outline switches to the other colour, 0xFF790B13.
        assertEquals(Set.of(0xFF790B13), outlines(game));
    }

    @Test
    void aMobWhoseChunkUnloadsMidFreezeGetsItsAiBackWhenItLoads() {
        Game game = new Game();
        Mob zombie = frozenZombie(game);
        game.tap(GLFW.GLFW_KEY_V);

        // The mob is unloaded long before its freeze would run out, yet it comes back with AI, so
        // the freeze must also be undone on load and not only by the countdown.
        assertFalse(game.reload(zombie, 1).isNoAi());
    }

    @Test
    void genjutsuModeDrainsItsChargeThenIsForcedToRecharge() {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        ItemStack eyes = Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        game.tap(GLFW.GLFW_KEY_V);
        game.tick(100);
        // 500 left after 100 ticks, and empty 500 ticks later, means a full charge of 600 draining
        // by one per tick.
        assertEquals(500, SharinganData.getGenjutsuChargeTicks(eyes));

        game.tick(500);
        assertFalse(SharinganData.isGenjutsuActive(eyes));
        // Running dry switches genjutsu off and forces the recharge state.
        assertTrue(SharinganData.isGenjutsuRecharging(eyes));
        game.tap(GLFW.GLFW_KEY_V);
        // A V press during the recharge is refused with a message, and 598 ticks later the eyes
        // still report recharging; the following press arms genjutsu again.
        game.tick(598);
        assertTrue(SharinganData.isGenjutsuRecharging(eyes));
        game.tap(GLFW.GLFW_KEY_V);
        assertTrue(SharinganData.isGenjutsuActive(eyes));
        game.tap(GLFW.GLFW_KEY_V);
        // Running dry posts no message of its own: the five entries match the G press and the four
        // V presses, in order.
        assertEquals(List.of("Sharingan activated", "Genjutsu ready: catch a gaze", "Genjutsu is recharging",
                "Genjutsu ready: catch a gaze", "Genjutsu released"), Game.actionBar(itachi));
    }
}
