/*
 * Checks the G key path for both kinds of eyes. Each press reaches the server as a
 * ToggleByakuganPayload, which flips the active flag on the worn stack, posts an action-bar
 * message and plays a sound. The second test walks through the refusals in order (no eyes, no
 * charge, too hungry) and then shows that creative mode needs neither charge nor food. It also
 * shows that switching a Sharingan off clears its genjutsu.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import gg.garsario.byakugan.net.ToggleByakuganPayload;
import standin.Game;
import standin.Network;

class ToggleTest {
    private static List<Object> sounds(ServerPlayer player) {
        // Casting each sound to Object lets the list be compared with a List of SoundEvent values
        // through assertEquals.
        return player.level().sounds.stream().map(s -> (Object) s.sound()).toList();
    }

    @Test
    void pressingGTogglesTheWornByakuganOnTheServer() {
        Game game = new Game();
        ServerPlayer player = game.login("Hinata");
        ItemStack eyes = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());

        game.tap(GLFW.GLFW_KEY_G);
        assertTrue(ByakuganData.isActive(eyes));
        game.tap(GLFW.GLFW_KEY_G);
        assertFalse(ByakuganData.isActive(eyes));
        assertEquals(List.of("Byakugan activated", "Byakugan deactivated"), Game.actionBar(player));
        assertEquals(List.of(GarsarioByakugan.ACTIVATE_SOUND.get(), GarsarioByakugan.DEACTIVATE_SOUND.get()), sounds(player));
        // Both presses must travel from client to server; counting only server-bound payloads of
        // this type ignores other traffic.
        assertEquals(2, Network.SENT.stream().filter(s -> s.toServer() && s.payload() instanceof ToggleByakuganPayload).count());
    }

    @Test
    void gRefusesWithoutEyesChargeOrFoodAndTogglesTheSharingan() {
        Game game = new Game();
        ServerPlayer player = game.login("Hinata");
        game.tap(GLFW.GLFW_KEY_G);
        ItemStack eyes = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        // With the charge at zero, this press must be refused because of the charge alone.
        ByakuganData.setChargeTicks(eyes, 0);
        // 19 food: no recharge before the press, still enough food.
        player.getFoodData().setFoodLevel(19);
        game.tap(GLFW.GLFW_KEY_G);
        ByakuganData.setChargeTicks(eyes, 1200);
        // Full charge but no food leaves hunger as the only reason to refuse.
        player.getFoodData().setFoodLevel(0);
        game.tap(GLFW.GLFW_KEY_G);
        // None of the three refused presses may switch the eyes on.
        assertFalse(ByakuganData.isActive(eyes));
        // Creative needs neither.
        player.setGameMode(GameType.CREATIVE);
        game.tap(GLFW.GLFW_KEY_G);
        assertTrue(ByakuganData.isActive(eyes));
        player.setGameMode(GameType.SURVIVAL);
        player.getFoodData().setFoodLevel(20);

        ItemStack sharingan = Game.equip(player, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        // The Sharingan uses the same active flag, read through ByakuganData.
        assertTrue(ByakuganData.isActive(sharingan));
        SharinganData.setGenjutsuActive(sharingan, true);
        game.tap(GLFW.GLFW_KEY_G);
        // Switching off while genjutsu is armed must clear genjutsu as well, so an inactive
        // Sharingan is never left with genjutsu running.
        assertFalse(ByakuganData.isActive(sharingan) || SharinganData.isGenjutsuActive(sharingan));
        // Refusals post messages but play no sound; only the three successful toggles appear in
        // the sound list below.
        assertEquals(List.of("No eyes are equipped", "The Byakugan has no charge left", "You are too hungry to use your eyes",
                "Byakugan activated", "Sharingan activated", "Sharingan deactivated"), Game.actionBar(player));
        assertEquals(List.of(GarsarioByakugan.ACTIVATE_SOUND.get(), GarsarioByakugan.SHARINGAN_ACTIVATE_SOUND.get(),
                GarsarioByakugan.SHARINGAN_DEACTIVATE_SOUND.get()), sounds(player));
    }
}
