/*
 * Tests the Kamui control block's screen. After N channels the caster into its own cell, a right
 * click on the control block opens KamuiControlScreen with X, Y and Z fields and a button.
 * Submitting coordinates teleports the owner to the overworld. The caster, the control block
 * position and the last message come from KamuiTest helpers, and the second test sends the
 * teleport payload directly to check the range limits.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.garsario.byakugan.client.KamuiControlScreen;
import gg.garsario.byakugan.net.KamuiControlTeleportPayload;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class KamuiControlTest {
    /** Clicks the field, erases it and types the text. */
    static void retype(Game game, AbstractWidget field, String text) {
        // Clicks one pixel inside the widget's corner to focus it, then presses backspace once per
        // current character.
        game.click(field.x + 1, field.y + 1);
        for (int i = ((EditBox) field).getValue().length(); i > 0; i--) {
            game.press(GLFW.GLFW_KEY_BACKSPACE);
        }
        game.type(text);
    }

    @Test
    void theControlScreenTeleportsTheOwnerToTheTypedOverworldCoordinates() {
        Game game = new Game();
        ServerPlayer player = KamuiTest.caster(game);
        game.tap(GLFW.GLFW_KEY_N);
        // The 130 ticks cover the 100-tick channel into the cell plus 30 more ticks.
        game.tick(130);
        game.rightClickBlock(KamuiTest.controlBlock(player), Direction.UP);
        assertInstanceOf(KamuiControlScreen.class, game.client.screen);
        List<AbstractWidget> widgets = game.client.screen.renderables;
        // The first three renderables are the X, Y and Z fields, prefilled with 0, 64 and 0. The
        // fourth is the button clicked below.
        assertEquals(List.of("0", "64", "0"), widgets.subList(0, 3).stream().map(w -> ((EditBox) w).getValue()).toList());

        retype(game, widgets.get(0), "x");
        // With a non-number in X, clicking the button only draws an error line.
        game.click(widgets.get(3).x + 1, widgets.get(3).y + 1);
        game.frame(0.0F);
        assertTrue(game.client.gameRenderer.lastGui.draws.stream().anyMatch(d -> "Enter valid numbers for X, Y and Z".equals(d.text())));

        // "12,5" is read with a comma as the decimal mark, as the final X of 12.5 shows.
        retype(game, widgets.get(0), "12,5");
        retype(game, widgets.get(1), "70");
        retype(game, widgets.get(2), "-3");
        // Stone at the typed height, in an overworld chunk that is not loaded: the exit lands on it.
        ServerLevel overworld = game.server.overworld();
        overworld.setBlock(new BlockPos(12, 70, -3), Blocks.STONE.defaultBlockState(), 3);
        // Clearing the loaded chunks means the target chunk is not loaded when the teleport is
        // made.
        overworld.loadedChunks.clear();
        game.press(GLFW.GLFW_KEY_ENTER);
        assertNull(game.client.screen);
        game.tick(100);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // The player stands on top of the stone at y 71, with X and Z as typed.
        assertEquals(List.of(12.5D, 71.0D, -3.0D), List.of(player.getX(), player.getY(), player.getZ()));
    }

    @Test
    void controlTeleportsOutsideTheOverworldBoundsAreRefused() {
        Game game = new Game();
        ServerPlayer player = KamuiTest.caster(game);
        game.tap(GLFW.GLFW_KEY_N);
        game.tick(130);
        BlockPos control = KamuiTest.controlBlock(player);
        // The payload bypasses the screen. Y -64, Y 319 and X 30,000,000 are refused, while Y 318
        // is accepted and answered with "Kamui...".
        for (double[] xyz : new double[][] {{0, -64, 0}, {0, 319, 0}, {30_000_000, 64, 0}, {0, 318, 0}}) {
            PacketDistributor.sendToServer(new KamuiControlTeleportPayload(control, xyz[0], xyz[1], xyz[2]));
            assertEquals(xyz[1] == 318 ? "Kamui..." : "Those coordinates are out of bounds", KamuiTest.lastMessage(player));
        }
    }
}
