// Stand-in for the host class net.minecraft.client.renderer.GameRenderer: renders a frame (camera, view, entities, level stages, overlays, GUI) and keeps the post effect.
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GameRenderer {
    public static final ResourceLocation FIRE_OVERLAY = ResourceLocation.withDefaultNamespace("block/fire_1");
    /** Block and sky light 15, packed. */
    public static final int FULL_BRIGHT = 0xF000F0;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    /** What the last frame showed: its GUI draws, field of view, sky, cloud and fog colours. */
    public GuiGraphics lastGui;
    public double fov;
    public Vec3 skyColor;
    public Vec3 cloudColor;
    public Vector3f fogColor;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Gives a name string; the game's method returns the shader instance.
     */
    public static String getPositionTexColorShader() {
        return "position_tex_color";
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    /** Reads the post chain json at assets/NS/PATH; one that is missing or unreadable loads nothing (logged, as the game does). */
    public void loadEffect(ResourceLocation id) {
        postEffect = null;
        // Reads the classpath and keeps only pass names; the game loads through the resource
        // manager and builds the shaders.
        try (InputStream in = GameRenderer.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath())) {
            List<String> passes = new ArrayList<>();
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("passes")
                    .forEach(pass -> passes.add(pass.getAsJsonObject().get("name").getAsString()));
            postEffect = new PostChain(id.toString(), passes);
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().warn("Failed to load shader: {}", id, e);
        }
    }

    public void shutdownEffect() {
        postEffect = null;
    }

    public double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // Only the setting, or 70, reaches the event; the game also applies the speed modifier and
        // narrows it in water or lava.
        double fov = useFovSetting ? minecraft.options.fov : 70.0;
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, partialTick, fov, useFovSetting)).getFOV();
    }

    /**
     * One frame. Level draws go to renderBuffers().bufferSource() (flushed batches in its drawn list),
     * immediate draws to BufferUploader.DRAWN, GUI and screen draws to lastGui.
     */
    public void render(DeltaTracker deltaTracker, int mouseX, int mouseY) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        GuiGraphics graphics = new GuiGraphics(minecraft.guiWidth, minecraft.guiHeight);
        lastGui = graphics;
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player != null && level != null) {
            renderLevel(level, player, deltaTracker, partialTick);
        }
        // The post effect is never run here; the game runs it on the level before the GUI.
        minecraft.gui.render(graphics, deltaTracker);
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderLevel(ClientLevel level, LocalPlayer player, DeltaTracker deltaTracker, float partialTick) {
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(level, player, cameraType != CameraType.FIRST_PERSON, cameraType == CameraType.THIRD_PERSON_FRONT, partialTick);
        Vec3 camera = mainCamera.getPosition();
        fov = getFov(mainCamera, partialTick, true);
        skyColor = level.getSkyColor(camera, partialTick);
        cloudColor = level.getCloudColor(partialTick);
        ViewportEvent.ComputeFogColor fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(mainCamera, partialTick,
                (float) skyColor.x, (float) skyColor.y, (float) skyColor.z));
        fogColor = new Vector3f(fog.getRed(), fog.getGreen(), fog.getBlue());

        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.prepare(mainCamera);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player && !mainCamera.isDetached()) {
                continue;
            }
            // Every entity is drawn full bright and unculled; the game lights each from the level
            // and culls by view.
            dispatcher.render(entity, Mth.lerp(partialTick, entity.xOld, entity.getX()) - camera.x,
                    Mth.lerp(partialTick, entity.yOld, entity.getY()) - camera.y,
                    Mth.lerp(partialTick, entity.zOld, entity.getZ()) - camera.z,
                    entity.getYRot(), partialTick, poseStack, buffers, FULL_BRIGHT);
        }
        buffers.endBatch();
        // The game posts more stages, from sky to weather.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, deltaTracker, mainCamera));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, deltaTracker, mainCamera));
        buffers.endBatch();

        // No camera type check; the game draws screen overlays like fire only in first person.
        if (player.isOnFire() && !player.isSpectator()) {
            PoseStack overlay = new PoseStack();
            if (!NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, overlay,
                    RenderBlockScreenEffectEvent.OverlayType.FIRE)).isCanceled()) {
                renderFireOverlay(overlay);
            }
        }
    }

    /** The vanilla fire overlay: one quad of the fire sprite across the lower view. */
    private void renderFireOverlay(PoseStack poseStack) {
        TextureAtlasSprite sprite = minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(FIRE_OVERLAY);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, sprite.atlasLocation());
        Matrix4f matrix = poseStack.last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The game draws two such quads, shifted and turned to each side, with blending on and
        // depth writes off.
        buffer.addVertex(matrix, -0.5F, -0.8F, -0.5F).setUv(sprite.getU0(), sprite.getV1()).setColor(1.0F, 1.0F, 1.0F, 0.9F);
        buffer.addVertex(matrix, 0.5F, -0.8F, -0.5F).setUv(sprite.getU1(), sprite.getV1()).setColor(1.0F, 1.0F, 1.0F, 0.9F);
        buffer.addVertex(matrix, 0.5F, 0.2F, -0.5F).setUv(sprite.getU1(), sprite.getV0()).setColor(1.0F, 1.0F, 1.0F, 0.9F);
        buffer.addVertex(matrix, -0.5F, 0.2F, -0.5F).setUv(sprite.getU0(), sprite.getV0()).setColor(1.0F, 1.0F, 1.0F, 0.9F);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }
}
