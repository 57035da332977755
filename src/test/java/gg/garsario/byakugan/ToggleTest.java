package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class ToggleTest {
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
    }
}
