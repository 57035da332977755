package gg.garsario.byakugan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.junit.jupiter.api.Test;

import gg.garsario.byakugan.GarsarioByakugan;
import gg.garsario.byakugan.net.ToggleByakuganPayload;
import gg.garsario.byakugan.net.UseEyeAbilityPayload;
import standin.Game;
import standin.Network;

class AmaterasuVisualsTest {
    @Test
    void burningEntitiesGetTheBlackFlameAndTheBurningPlayerItsScreenFire() {
        Game game = new Game();
        game.login("Itachi");
        ServerPlayer sasuke = game.login("Sasuke");
        sasuke.moveTo(0.5D, 64.0D, -3.5D, 0.0F, 0.0F);
        game.spawn(EntityType.ZOMBIE, sasuke.level(), 4.5D, 64.0D, -3.5D);
        WitherBoss wither = new WitherBoss(EntityType.WITHER, sasuke.level());
        wither.moveTo(0.5D, 64.0D, -8.5D, 0.0F, 0.0F);
        sasuke.level().addFreshEntity(wither);
        Game.equip(sasuke, GarsarioByakugan.SHARINGAN.get());
        // Sasuke plays on another client: his key presses reach the server as payloads.
        Network.toServer(sasuke, new ToggleByakuganPayload());
        Network.toServer(sasuke, new UseEyeAbilityPayload(2));
        // His ray hits Itachi in front of him, then, as he turns, the zombie and the wither.
        game.tick(30);
        sasuke.setYRot(-90.0F);
        game.tick();
        sasuke.setYRot(180.0F);
        game.tick();
        game.frame(1.0F);

        TextureAtlasSprite black = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "block/amaterasu_fire"));
        List<Vertex> flame = game.client.renderBuffers().bufferSource().vertices(Sheets.cutoutBlockSheet());
        // Zombie 1.95 / (0.6 * 1.4) high in quads stepping 0.45: 6 quads; the fire-immune wither
        // (no vanilla fire) 3.5 / (0.9 * 1.4): 7 more. All of the black fire.
        assertEquals(52, flame.size());
        assertTrue(flame.stream().allMatch(v -> v.u >= black.getU0() && v.u <= black.getU1()
                && v.v >= black.getV0() && v.v <= black.getV1()));
        // Itachi, burning, sees the two black screen flames instead of the vanilla overlay.
        assertEquals(2, BufferUploader.DRAWN.size());
        assertTrue(BufferUploader.DRAWN.stream().flatMap(d -> d.mesh().vertices().stream())
                .allMatch(v -> v.u > black.getU0() && v.u < black.getU1()));
    }
}
