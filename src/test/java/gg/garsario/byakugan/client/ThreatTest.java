/*
 * Tests the Sharingan's warnings for entities drawing a bow or crossbow, and the predicted path of
 * the local player's own arrow. draw() arms an entity by setting its main-hand item and starting
 * to use it. The assertions read the last GUI frame's recorded draws, picking warning bars by
 * colour and a 3 by 9 size and edge arrows by colour. They also read the vertices recorded under
 * ARROW_PATH through SharinganVisionTest's helpers.
 */
package gg.garsario.byakugan.client;

import static gg.garsario.byakugan.client.SharinganVisionTest.colors;
import static gg.garsario.byakugan.client.SharinganVisionTest.drawn;
import static gg.garsario.byakugan.client.SharinganVisionTest.sharingan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

class ThreatTest {
    static final Item BOW = new BowItem(new Item.Properties());
    static final Item CROSSBOW = new CrossbowItem(new Item.Properties());
    /**
     * Line strip of width 4.0, the type under which the arrow path's vertices are looked up.
     */
    static final RenderType ARROW_PATH = RenderType.debugLineStrip(4.0);

    static void draw(LivingEntity entity, Item weapon) {
        entity.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
        // Using the item is what counts as drawn: the held-only zombie in the range test gets no
        // mark.
        entity.startUsingItem(InteractionHand.MAIN_HAND);
    }

    /** The white upper bar of each warning triangle's exclamation mark, as x0 y0. */
    static List<String> markers(Game game) {
        // One bar per warning, so the list size counts warnings on screen.
        return game.client.gameRenderer.lastGui.draws.stream()
                .filter(d -> d.color() == 0xFFFFFFFF && d.x1() - d.x0() == 3 && d.y1() - d.y0() == 9)
                .map(d -> d.x0() + " " + d.y0()).toList();
    }

    static List<Draw> edgeArrows(Game game) {
        return game.client.gameRenderer.lastGui.draws.stream().filter(d -> d.color() == 0xFFFF263A).toList();
    }

    @Test
    void aBowInViewIsMarkedOnScreenAndACrossbowBehindIsPinnedToTheEdge() {
        Game game = sharingan();
        // 45 degrees to the right of the view: 213 + round(45 / 62 * 185 * 0.82) = 323.
        draw(game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), -9.5, 64, 10.5), BOW);
        game.tick();
        game.frame(1.0F);
        // The bar is 3 px wide, so it covers 322 to 324 with 323, the computed position, in the
        // middle.
        assertEquals(List.of("322 112"), markers(game));
        assertEquals(List.of(), edgeArrows(game));

        // A player behind and to the left, drawing a crossbow: pinned 28 px from the left edge, with its arrow.
        ServerPlayer kisame = game.login("Kisame");
        kisame.moveTo(10.5, 64, -9.5, 0, 0);
        draw(kisame, CROSSBOW);
        game.tick();
        game.frame(1.0F);
        // The zombie's mark stays, hence two; 27 is one left of the 28 px inset, just as 322 is
        // one left of 323.
        assertEquals(2, markers(game).size());
        assertTrue(markers(game).contains("27 113"));
        assertEquals(4, edgeArrows(game).size());
    }

    @Test
    void theDrawnBowsArrowPathEndsOnAZombieInGreen() {
        Game game = sharingan();
        game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), 0.5, 64, 10.5);
        draw(game.localPlayer, BOW);
        game.tick(20);
        game.frame(1.0F);
        List<Vertex> path = drawn(game, ARROW_PATH);
        assertEquals(List.of(0xFF35F06A), colors(game, ARROW_PATH));
        Vec3 camera = game.client.gameRenderer.getMainCamera().getPosition();
        // The zombie's box front (10.2) less the 0.35 margin.
        assertEquals(9.85, path.get(path.size() - 1).z + camera.z, 1.0E-3);
    }

    @Test
    void onlyDrawnWeaponsWithinRangeAreThreatsAndAtMostTheEightNearest() {
        Game game = sharingan();
        game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), -9.5, 64, 10.5)
                .setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BOW));
        // Drawn, but 58 blocks further out on both x and z than the first zombie, which puts it
        // beyond range.
        draw(game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), -67.5, 64, 68.5), BOW);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(), markers(game));

        for (int i = 0; i < 10; i++) {
            // Ten drawn bows one block apart diagonally, all in range, yet only eight are marked.
            draw(game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), -9.5 - i, 64, 10.5 + i), BOW);
        }
        game.tick();
        game.frame(1.0F);
        assertEquals(8, markers(game).size());
    }

    @Test
    void arrowPathNeedsABowDrawnPastTheFirstTickAndTurnsRedOnABlock() {
        Game game = sharingan();
        game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), 0.5, 64, 10.5);
        // A crossbow, even after 20 ticks in use, draws no arrow path.
        draw(game.localPlayer, CROSSBOW);
        game.tick(20);
        game.frame(1.0F);
        assertEquals(List.of(), drawn(game, ARROW_PATH));

        // Power after one tick is 0.034, under the 0.05 floor; after two it is 0.07.
        draw(game.localPlayer, BOW);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(), drawn(game, ARROW_PATH));

        game.tick();
        game.frame(1.0F);
        assertFalse(drawn(game, ARROW_PATH).isEmpty());

        // Fully drawn, with a block in the way before the zombie.
        game.localPlayer.serverLevel().setBlock(new BlockPos(0, 65, 5), Blocks.STONE.defaultBlockState(), 3);
        // 1 + 1 + 18 = 20 ticks with the bow, fully drawn as the comment above says.
        game.tick(18);
        game.frame(1.0F);
        List<Vertex> path = drawn(game, ARROW_PATH);
        assertEquals(List.of(0xFFFF273C), colors(game, ARROW_PATH));
        // The path stops on the block's near face at z 5.0 with no 0.35 margin, unlike the zombie
        // case.
        assertEquals(5.0, path.get(path.size() - 1).z + game.client.gameRenderer.getMainCamera().getPosition().z, 1.0E-3);
    }
}
