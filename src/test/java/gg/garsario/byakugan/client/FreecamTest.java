/*
 * Tests the Byakugan's free camera. With the eyes active, two Shift presses close together send a
 * ToggleFreecamPayload and detach the camera, which then moves with the movement keys while the
 * body stays put. shift holds the key for exactly one tick and returns the running payload count,
 * which the tests use to check press timing. Freecam ends on a dimension change or when the eyes
 * go off.
 */
package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gg.garsario.byakugan.GarsarioByakugan;
import gg.garsario.byakugan.net.ToggleFreecamPayload;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Network;

class FreecamTest {
    private static Vec3 cameraAfterFrame(Game game) {
        // The position is read after a frame rendered at partial tick 1.0, so it reflects the
        // latest tick in full.
        game.frame(1.0F);
        return game.client.gameRenderer.getMainCamera().getPosition();
    }

    /** Shift down on one tick, up on the next, then waits; returns the ToggleFreecamPayloads sent so far. */
    private static long shift(Game game, int ticksAfter) {
        game.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.tick();
        game.release(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Each call lasts 2 + ticksAfter ticks, which is also the gap from its press to the next
        // call's press: ticksAfter 7 gives 9 and 6 gives 8.
        game.tick(1 + ticksAfter);
        return Network.SENT.stream().filter(s -> s.payload() instanceof ToggleFreecamPayload).count();
    }

    private static ServerPlayer byakuganOn(Game game) {
        ServerPlayer player = game.login("Neji");
        Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        return player;
    }

    @Test
    void doubleShiftFliesTheCameraWhileTheBodyStays() {
        Game game = new Game();
        ServerPlayer player = byakuganOn(game);
        Vec3 eye = player.getEyePosition();
        shift(game, 0);
        shift(game, 0);

        game.press(GLFW.GLFW_KEY_W);
        game.tick(2);
        game.press(GLFW.GLFW_KEY_LEFT_CONTROL);
        game.tick();
        game.release(GLFW.GLFW_KEY_W);
        game.release(GLFW.GLFW_KEY_LEFT_CONTROL);

        // Two ticks at 0.65 and one sprinting at 1.3 along yaw 0 (+z); the body is held at its anchor.
        assertEquals(0.0, eye.add(0.0, 0.0, 2.6).distanceToSqr(cameraAfterFrame(game)), 1e-9);
        assertEquals(new Vec3(0.5, 64.0, 0.5), player.position());
        assertEquals("Freecam enabled", Game.actionBar(player).getLast());
    }

    @Test
    void onlyASecondPressWithinEightTicksToggles() {
        Game game = new Game();
        byakuganOn(game);
        // Presses 9 ticks apart: the second only starts a new pair; 8 apart: toggles; a third quick one starts anew.
        assertEquals(0, shift(game, 7));
        assertEquals(0, shift(game, 6));
        assertEquals(1, shift(game, 0));
        assertEquals(1, shift(game, 0));
    }

    @Test
    void freecamEndsWhenTheDimensionChangesOrTheEyesGoOff() {
        Game game = new Game();
        ServerPlayer player = byakuganOn(game);
        shift(game, 0);
        shift(game, 0);
        game.press(GLFW.GLFW_KEY_SPACE);
        game.tick();
        game.release(GLFW.GLFW_KEY_SPACE);
        // One tick of Space raises the camera by the same 0.65 per tick as forward flight.
        assertEquals(player.getEyePosition().y + 0.65, cameraAfterFrame(game).y, 1e-6);

        player.teleportTo(game.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui"))), 0.5, 100.0, 0.5, Set.of(), 0.0F, 0.0F);
        // Entering the mod's kamui dimension must end freecam: the camera is back at the eye
        // position and a message is posted.
        game.tick();
        assertEquals(player.getEyePosition(), cameraAfterFrame(game));
        assertEquals("Freecam disabled", Game.actionBar(player).getLast());

        shift(game, 0);
        shift(game, 0);
        game.press(GLFW.GLFW_KEY_SPACE);
        game.tick();
        game.release(GLFW.GLFW_KEY_SPACE);
        // Switching the eyes off with G while flying returns the camera to the eye as well, with
        // no change of dimension.
        game.tap(GLFW.GLFW_KEY_G);
        assertEquals(player.getEyePosition(), cameraAfterFrame(game));
    }
}
