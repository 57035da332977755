/*
 * Checks what pressing N does for a third-person player after equipping the Sharingan and tapping
 * G. After 50 ticks the body is drawn twisted, yet the model yaw is back at 0 once the frame ends,
 * spin intensity is above 0.5 and no GUI draw uses the nether portal texture. After 50 more ticks,
 * sky and fog take one dark colour and the clouds go black. The probe sits on the global NeoForge
 * event bus, so the finally block must unregister it or it keeps firing.
 */
package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.garsario.byakugan.GarsarioByakugan;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class KamuiVisualsTest {
    @Test
    void aChannelTwistsAndSpinsWithoutThePortalOverlayAndKamuiIsDark() {
        Game game = new Game();
        ServerPlayer player = game.login("Obito");
        Game.equip(player, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The body's yaw as drawn, read before the mod's Post listener restores it.
        List<Float> drawnYaw = new ArrayList<>();
        Consumer<RenderLivingEvent.Post<?, ?>> probe = event -> drawnYaw.add(((HumanoidModel<?>) event.getRenderer().getModel()).body.yRot);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, probe);
        try {
            game.tap(GLFW.GLFW_KEY_N);
            game.tick(50);
            game.frame(0.0F);
            HumanoidModel<?> model = (HumanoidModel<?>) game.client.getEntityRenderDispatcher().getRenderer(game.client.player).getModel();
            // getLast throws NoSuchElementException if the probe never ran, so a body that was
            // never rendered fails here instead of passing.
            assertNotEquals(0.0F, drawnYaw.getLast());
            // The probe's last drawn yaw was nonzero, while the local player's renderer model now
            // reads 0, so the twist is undone after drawing.
            assertEquals(0.0F, model.body.yRot);
        } finally {
            NeoForge.EVENT_BUS.unregister(probe);
        }
        assertTrue(game.client.player.spinningEffectIntensity > 0.5F);
        assertTrue(game.client.gameRenderer.lastGui.draws.stream().noneMatch(d -> d.texture() != null
                && d.texture().getPath().endsWith("nether_portal.png")));

        game.tick(50);
        game.frame(0.0F);
        assertEquals(new Vec3(0.025D, 0.04D, 0.075D), game.client.gameRenderer.skyColor);
        assertEquals(new Vec3(0.0D, 0.0D, 0.0D), game.client.gameRenderer.cloudColor);
        assertEquals(new Vector3f(0.025F, 0.04F, 0.075F), game.client.gameRenderer.fogColor);
    }
}
