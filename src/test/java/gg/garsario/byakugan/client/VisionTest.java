/*
 * Client tests of the Byakugan view and of genjutsu targets. Each builds a game, logs players in
 * and spawns zombies, switches the eyes with G and renders a frame. It then checks outline
 * vertices, GUI text, field of view and post effect. outlines() merges every batch whose
 * RenderType is named outline, so one list holds the outlines of all entities.
 */
package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import gg.garsario.byakugan.GarsarioByakugan;
import gg.garsario.byakugan.net.GenjutsuTargetPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class VisionTest {
    private static List<BufferBuilder.Vertex> outlines(Game game) {
        return game.client.renderBuffers().bufferSource().drawn.stream()
                .filter(batch -> batch.type().name().equals("outline")).flatMap(batch -> batch.vertices().stream()).toList();
    }

    @Test
    void byakuganOutlinesLivingThingsInRangeAndShowsTheLookedAtPlayer() {
        Game game = new Game();
        ServerPlayer hinata = game.login("Hinata");
        ServerPlayer neji = game.login("Neji");
        // Yaw 180 faces -z. The invisibility and the slowness with amplifier 2, particles hidden
        // and icon shown, are what the panel lines below report.
        neji.moveTo(0.5, 64.0, 6.5, 180.0F, 0.0F);
        neji.setInvisible(true);
        neji.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 2, false, false, true));
        game.spawn(EntityType.ZOMBIE, hinata.level(), 4.5, 64.0, 10.5);
        // Past the 12-chunk render distance (192 blocks).
        game.spawn(EntityType.ZOMBIE, hinata.level(), 0.5, 64.0, 250.5);
        Game.equip(hinata, GarsarioByakugan.BYAKUGAN.get());
        game.tick();
        game.frame(1.0F);
        // Equipped but not switched on, so nothing is outlined.
        assertTrue(outlines(game).isEmpty());

        game.tap(GLFW.GLFW_KEY_G);
        game.frame(1.0F);
        List<BufferBuilder.Vertex> outlines = outlines(game);
        // Every vertex is white and below z 30, so nothing of the zombie at 250.5 is outlined.
        assertTrue(outlines.stream().allMatch(v -> v.color == 0xFFFFFFFF && v.z < 30.0F));
        // Vertices past z 9 come from the zombie at 10.5, and those below 7 from Neji at 6.5,
        // outlined though invisible.
        assertTrue(outlines.stream().anyMatch(v -> v.z > 9.0F) && outlines.stream().anyMatch(v -> v.z < 7.0F));

        List<String> panel = game.client.gameRenderer.lastGui.draws.stream().filter(d -> d.kind().equals("text")).map(d -> d.text()).toList();
        assertEquals(List.of("Neji", "Health: 20.0 / 20.0", "Armor: 0", "Invisible", "Effects:"), panel.subList(0, 5));
        // Amplifier 2 shows as 3, and the 200-tick duration, 10 s, reads 9 s once time has passed.
        assertTrue(panel.get(5).startsWith("• ") && panel.get(5).endsWith(" 3 (9 s)"));
        assertEquals(90.0, game.client.gameRenderer.fov);
        assertEquals("garsario_byakugan:shaders/post/byakugan.json", game.client.gameRenderer.currentEffect().getName());
        assertEquals(List.of("color_convolve", "blit"), game.client.gameRenderer.currentEffect().passes);
    }

    @Test
    void aGenjutsuTargetIsOutlinedRedWithoutTheEyes() {
        Game game = new Game();
        ServerPlayer hinata = game.login("Hinata");
        Mob zombie = game.spawn(EntityType.ZOMBIE, hinata.level(), 0.5, 64.0, 5.5);
        game.tick();
        // Sent to the client without the eyes ever being equipped; the payload alone outlines the
        // zombie.
        PacketDistributor.sendToPlayer(hinata, new GenjutsuTargetPayload(zombie.getId(), true));
        game.frame(1.0F);
        List<BufferBuilder.Vertex> outlines = outlines(game);
        assertTrue(!outlines.isEmpty() && outlines.stream().allMatch(v -> v.color == 0xFFFF2028));
    }

    @Test
    void fovGainIsCappedAt110AndTheShaderGoesWithTheEyes() {
        Game game = new Game();
        ServerPlayer hinata = game.login("Hinata");
        Game.equip(hinata, GarsarioByakugan.BYAKUGAN.get());
        // With the option at 100 and the eyes on, fov is capped at 110; switched off, it falls
        // back to the option's 100.
        game.client.options.fov = 100;
        game.tap(GLFW.GLFW_KEY_G);
        game.frame(1.0F);
        assertEquals(110.0, game.client.gameRenderer.fov);

        game.tap(GLFW.GLFW_KEY_G);
        game.frame(1.0F);
        assertEquals(100.0, game.client.gameRenderer.fov);
        assertNull(game.client.gameRenderer.currentEffect());
    }
}
