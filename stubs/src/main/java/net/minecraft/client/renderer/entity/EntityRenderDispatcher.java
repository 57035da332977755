// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderDispatcher: draws each entity (model, then fire) facing the prepared camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/**
 * Draws an entity at a camera-relative offset: its model through a per-class renderer if it is
 * living, then a fire quad if it is burning, all inside one pushed pose.
 */
public class EntityRenderDispatcher {
    public static final ResourceLocation FIRE = ResourceLocation.withDefaultNamespace("block/fire_0");
    private Quaternionf cameraOrientation = new Quaternionf();
    private final Map<Class<?>, LivingEntityRenderer<?, ?>> renderers = new HashMap<>();

    public void prepare(Camera camera) {
        cameraOrientation = new Quaternionf(camera.rotation());
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    /** One humanoid-model renderer per living entity class, textured by the class name (players: steve). */
    @SuppressWarnings("unchecked")
    public <T extends LivingEntity> LivingEntityRenderer<T, HumanoidModel<T>> getRenderer(T entity) {
        // Any living entity class gets a humanoid-model renderer, built on first use and cached by
        // class; the game looks up the renderer registered for each entity type.
        return (LivingEntityRenderer<T, HumanoidModel<T>>) renderers.computeIfAbsent(entity.getClass(), type ->
                new LivingEntityRenderer<>(new HumanoidModel<>(), ResourceLocation.withDefaultNamespace(entity instanceof Player
                        ? "textures/entity/player/wide/steve.png"
                        : "textures/entity/" + type.getSimpleName().toLowerCase(Locale.ROOT) + ".png")));
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        if (entity instanceof LivingEntity living) {
            renderLiving(living, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        }
        if (entity.displayFireAnimation()) {
            renderFlame(poseStack, buffer, entity, Mth.rotationAroundAxis(Mth.Y_AXIS, cameraOrientation, new Quaternionf()));
        }
        poseStack.popPose();
    }

    private <T extends LivingEntity> void renderLiving(T entity, float rotationYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        getRenderer(entity).render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** One camera-facing quad of the fire sprite, as wide as 1.4 times the entity and as tall as it. */
    private void renderFlame(PoseStack poseStack, MultiBufferSource buffer, Entity entity, Quaternionf cameraRotation) {
        // Draws one fire_0 quad, where the game stacks several quads up the entity's height,
        // alternating fire_0 and fire_1.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(FIRE);
        poseStack.pushPose();
        float scale = entity.getBbWidth() * 1.4F;
        poseStack.scale(scale, scale, scale);
        poseStack.mulPose(cameraRotation);
        float height = entity.getBbHeight() / scale;
        VertexConsumer consumer = buffer.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{-0.5F, 0.0F}, {0.5F, 0.0F}, {0.5F, height}, {-0.5F, height}};
        for (float[] c : corners) {
            consumer.addVertex(pose, c[0], c[1], 0.0F)
                    .setColor(-1)
                    .setUv(c[0] < 0 ? sprite.getU0() : sprite.getU1(), c[1] == 0.0F ? sprite.getV1() : sprite.getV0())
                    .setUv1(0, 10)
                    .setLight(240)
                    .setNormal(pose, 0.0F, 1.0F, 0.0F);
        }
        poseStack.popPose();
    }
}
