/*
 * Client tests of the Sharingan view that read back what a frame drew. drawn() takes the vertices
 * batched under one RenderType in the client's buffer source, and colors() takes their distinct
 * colours. Positions are turned back into world coordinates by adding the main camera position.
 * Each test starts from sharingan(), which logs one player in, equips the item and taps G. It then
 * moves entities or the player, ticks and renders one frame before reading. ThreatTest reuses
 * these three helpers.
 */
package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import gg.garsario.byakugan.GarsarioByakugan;
import standin.Game;

class SharinganVisionTest {
    static Game sharingan() {
        Game game = new Game();
        Game.equip(game.login("Itachi"), GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        return game;
    }

    static List<Vertex> drawn(Game game, RenderType type) {
        return game.client.renderBuffers().bufferSource().vertices(type);
    }

    static List<Integer> colors(Game game, RenderType type) {
        // Distinct colours keep first-seen order, so List.of(c) asserts that every vertex of that
        // type had colour c.
        return drawn(game, type).stream().map(v -> v.color).distinct().toList();
    }

    /** Faint red copies of a player model (the live model is drawn white). */
    static boolean ghosts(Game game) {
        // Looks through every batch of any type. The colour is ARGB, so the mask keeps RGB and >>>
        // 24 gives alpha unsigned: 0x42B61D2B passes with alpha 66, while the same colour at alpha
        // 0xFF does not.
        return game.client.renderBuffers().bufferSource().drawn.stream().flatMap(b -> b.vertices().stream())
                .anyMatch(v -> (v.color & 0xFFFFFF) == 0xB61D2B && v.color >>> 24 <= 66);
    }

    @Test
    void anotherPlayerLeavesAfterimagesAndTrackingLines() {
        Game game = sharingan();
        ServerPlayer other = game.login("Shisui");
        other.moveTo(0.5, 64, 6.5, 0, 0);
        game.tick(30);
        game.frame(1.0F);
        // Standing still: every ghost would overlap the live model, so none is drawn.
        assertFalse(ghosts(game));
        assertTrue(colors(game, RenderType.lines()).contains(0xFF8C1723));

        other.setPos(0.5, 64, 10.5);
        // Yaw 180 faces -z, so besides moving 4 blocks further along z the player turns round.
        other.setYRot(180.0F);
        game.tick(20);
        game.frame(1.0F);
        assertTrue(ghosts(game));
        // Now it looks back at the local player: the heading line turns bright.
        assertTrue(colors(game, RenderType.lines()).contains(0xFFFF3346));

        // Turning the eyes off and on again forgets the old positions.
        game.tap(GLFW.GLFW_KEY_G);
        // The second tap switches the eyes back on, and the player stays at its new spot for the
        // 20 ticks that follow.
        game.tap(GLFW.GLFW_KEY_G);
        game.tick(20);
        game.frame(1.0F);
        assertFalse(ghosts(game));
    }

    @Test
    void movingEntitiesOutlineBrightRedAndStillOnesDarkRed() {
        Game game = sharingan();
        Mob zombie = game.spawn(EntityType.ZOMBIE, game.localPlayer.level(), 0.5, 64, 8.5);
        RenderType outline = RenderType.outline(ResourceLocation.withDefaultNamespace("textures/entity/mob.png"));
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(0xFF790B13), colors(game, outline));

        zombie.setDeltaMovement(0.0, 0.0, 0.14);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(0xFFD51D2B), colors(game, outline));

        // 0.13 blocks a tick is below the threshold; turning 11 degrees since the last tick is above it.
        zombie.setDeltaMovement(0.0, 0.0, 0.13);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(0xFF790B13), colors(game, outline));
        // Turns the client's copy of the zombie and renders with no tick in between, so only
        // rotation since the last tick can change the colour here.
        game.client.level.getEntity(zombie.getId()).setYRot(11.0F);
        game.frame(1.0F);
        assertEquals(List.of(0xFFD51D2B), colors(game, outline));
    }

    @Test
    void aFallingPlayerSeesTheLandingCross() {
        Game game = sharingan();
        // Stone at y 60 has its top at y 61, the level the cross is expected on.
        game.localPlayer.serverLevel().setBlock(new BlockPos(0, 60, 0), Blocks.STONE.defaultBlockState(), 3);
        game.localPlayer.setPos(0.5, 70, 0.5);
        game.localPlayer.setDeltaMovement(0.0, -0.5, 0.0);
        game.tick();
        game.frame(1.0F);
        Vec3 camera = game.client.gameRenderer.getMainCamera().getPosition();
        List<Vertex> cross = drawn(game, RenderType.lines()).stream().filter(v -> v.color == 0xFFFF5065).toList();
        assertEquals(4, cross.size());
        // 61.025 is that top plus 0.025, and the first vertex lies 0.55 to the -x side of the
        // player's x of 0.5.
        assertEquals(61.025, cross.get(0).y + camera.y, 1.0E-4);
        assertEquals(0.5 - 0.55, cross.get(0).x + camera.x, 1.0E-4);
    }

    @Test
    void fallPathOnlyWhileFallingAndDropsStraightDownAfterAWall() {
        Game game = sharingan();
        game.localPlayer.serverLevel().setBlock(new BlockPos(0, 60, 0), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 61; y <= 70; y++) {
            game.localPlayer.serverLevel().setBlock(new BlockPos(1, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        game.localPlayer.setPos(0.5, 70, 0.5);
        game.localPlayer.setDeltaMovement(0.0, -0.04, 0.0);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(), drawn(game, RenderType.lines()));

        game.localPlayer.setDeltaMovement(0.0, -0.5, 0.0);
        game.localPlayer.setOnGround(true);
        game.tick();
        game.frame(1.0F);
        assertEquals(List.of(), drawn(game, RenderType.lines()));

        // Moving +x at 0.6 a tick, the path meets the face of the stone column at x 1 and then
        // drops straight down. The cross centre is therefore expected near 1 - 0.03 = 0.97, and
        // its first vertex near 0.42, within 0.02.
        game.localPlayer.setDeltaMovement(0.6, -0.5, 0.0);
        game.localPlayer.setOnGround(false);
        game.tick();
        game.frame(1.0F);
        Vec3 camera = game.client.gameRenderer.getMainCamera().getPosition();
        Vertex cross = drawn(game, RenderType.lines()).stream().filter(v -> v.color == 0xFFFF5065).findFirst().orElseThrow();
        assertEquals(61.025, cross.y + camera.y, 1.0E-4);
        assertEquals(1.0 - 0.03 - 0.55, cross.x + camera.x, 0.02);
    }
}
