/*
 * Checks the HUD and the assets behind it, reading draws from the last GUI pass. A scissor clips
 * the Byakugan charge bar to the charge fraction, and the eye icon sits at a fixed rectangle.
 * Another wearer's name tag gets an eye icon beneath its text, and the Sharingan ability icons
 * fill from the bottom by charge or cooldown. assertTexturesShipped and the last test read the
 * packaged files to check that each drawn texture, sound, block and item has an asset at the
 * expected size.
 */
package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.BufferBuilder;

import gg.garsario.byakugan.ByakuganData;
import gg.garsario.byakugan.GarsarioByakugan;
import gg.garsario.byakugan.SharinganData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Host;

class HudTest {
    private static final String NS = "garsario_byakugan";

    private static List<GuiGraphics.Draw> blits(Game game, String path) {
        // Keeps only blit draws of this GUI texture, in draw order.
        return game.client.gameRenderer.lastGui.draws.stream()
                .filter(d -> d.kind().equals("blit") && d.texture().getPath().equals("textures/gui/" + path + ".png")).toList();
    }

    /** Width and height from the PNG's header. */
    private static int[] pngSize(String path) throws IOException {
        try (InputStream in = Host.start().open("assets/" + NS + "/" + path)) {
            // A PNG opens with an 8-byte signature and then the IHDR chunk, whose big-endian width
            // and height sit at bytes 16 and 20; ByteBuffer reads big-endian by default.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24));
            return new int[] {header.getInt(16), header.getInt(20)};
        }
    }

    /** Each texture the HUD drew ships at the size the code gives it. */
    private static void assertTexturesShipped(Game game) throws IOException {
        for (GuiGraphics.Draw draw : game.client.gameRenderer.lastGui.draws.stream().filter(d -> d.texture() != null).toList()) {
            String path = draw.texture().getPath();
            // Charge bar textures, whose path contains "charge-", must be 2048 by 512, and every
            // other drawn texture 128 by 128.
            assertArrayEquals(path.contains("charge-") ? new int[] {2048, 512} : new int[] {128, 128}, pngSize(path));
        }
    }

    @Test
    void hudShowsChargeBarEyeIconAndTheEyeOverAnotherPlayersNameTag() throws IOException {
        Game game = new Game();
        ServerPlayer hinata = game.login("Hinata");
        ServerPlayer neji = game.login("Neji");
        neji.moveTo(0.5, 64.0, 6.5, 180.0F, 0.0F);
        Game.equip(neji, GarsarioByakugan.BYAKUGAN.get());
        ItemStack eyes = Game.equip(hinata, GarsarioByakugan.BYAKUGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        // 600 of 1200 is half charge.
        ByakuganData.setChargeTicks(eyes, 600);
        game.frame(1.0F);

        // Half of 1200 ticks fills round(77 * 0.5) = 39 pixels of the bar.
        GuiGraphics.Draw full = blits(game, "byakugan-charge-full").getFirst();
        // The scissor holds x0, y0, x1, y1, so index 2 minus index 0 is the filled width.
        assertEquals(39, full.scissor()[2] - full.scissor()[0]);
        GuiGraphics.Draw icon = blits(game, "eye-status/byakugan-active").getFirst();
        // The icon covers 40 by 40 pixels starting at (8, 8).
        assertArrayEquals(new int[] {8, 8, 48, 48}, new int[] {icon.x0(), icon.y0(), icon.x1(), icon.y1()});

        var drawn = game.client.renderBuffers().bufferSource();
        List<BufferBuilder.Vertex> tag = drawn.vertices(RenderType.textSeeThrough(EntityRenderer.FONT));
        List<BufferBuilder.Vertex> tagIcon = drawn.vertices(RenderType.textSeeThrough(
                ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/eye-status/byakugan-inactive.png")));
        assertEquals(4, tag.size());
        assertEquals(4, tagIcon.size());
        // Each icon vertex has a greater y than every tag vertex, so the icon never overlaps the
        // name text vertically.
        assertTrue(tagIcon.stream().allMatch(v -> tag.stream().allMatch(t -> v.y > t.y)));
        assertTexturesShipped(game);
    }

    @Test
    void sharinganIconsFillWithChargeAndCooldown() throws IOException {
        Game game = new Game();
        ServerPlayer itachi = game.login("Itachi");
        ItemStack eyes = Game.equip(itachi, GarsarioByakugan.SHARINGAN.get());
        game.tap(GLFW.GLFW_KEY_G);
        long now = itachi.level().getGameTime();
        // 300 is half of the 600 genjutsu charge; 3000 ticks left counting as half makes the
        // Amaterasu cooldown 6000 ticks, while 1200 left is all of Kamui's, so Kamui draws only
        // its cooldown icon.
        SharinganData.setGenjutsuChargeTicks(eyes, 300);
        SharinganData.setAmaterasuReadyAt(eyes, now + 3000);
        SharinganData.setKamuiReadyAt(eyes, now + 1200);
        game.frame(1.0F);

        // Half charge and half cooldown fill 16 of 32 pixels from the bottom; a full Kamui cooldown fills none.
        for (String ability : List.of("genjutsu", "amaterasu")) {
            int[] scissor = blits(game, "abilities/" + ability + "-active").getFirst().scissor();
            // scissor[3] - scissor[1] is the filled height out of the 32-pixel icon.
            assertEquals(16, scissor[3] - scissor[1]);
        }
        assertEquals(List.of(), blits(game, "abilities/kamui-active"));
        assertEquals(1, blits(game, "abilities/kamui-cooldown").size());
        assertTexturesShipped(game);
    }

    @Test
    void everySoundBlockAndItemHasItsAssets() throws IOException {
        Host host = Host.start();
        JsonObject sounds = host.readJson("assets/" + NS + "/sounds.json");
        for (ResourceLocation id : host.registered(Registries.SOUND_EVENT).keySet()) {
            // Only the first file listed for each sound event is checked, by opening its .ogg.
            String file = sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds").get(0).getAsString();
            host.open("assets/" + NS + "/sounds/" + ResourceLocation.parse(file).getPath() + ".ogg").close();
        }
        List<String> models = new ArrayList<>();
        // A block's model is taken from the model of the blockstate's single "" variant, and an
        // item's from item/<id>.
        host.registered(Registries.BLOCK).keySet().forEach(id -> models.add(ResourceLocation.parse(host.readJson("assets/" + NS
                + "/blockstates/" + id.getPath() + ".json").getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString()).getPath()));
        host.registered(Registries.ITEM).keySet().forEach(id -> models.add("item/" + id.getPath()));
        for (String model : models) {
            for (var texture : host.readJson("assets/" + NS + "/models/" + model + ".json").getAsJsonObject("textures").entrySet()) {
                // Every texture a block or item model names must be 16 pixels wide; its height is
                // not checked.
                assertEquals(16, pngSize("textures/" + ResourceLocation.parse(texture.getValue().getAsString()).getPath() + ".png")[0]);
            }
        }
    }
}
