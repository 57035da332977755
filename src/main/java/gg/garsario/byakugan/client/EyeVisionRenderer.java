/*
 * Draws client-side vision aids for another player's movement and aim, and for the local player's
 * own fall and bow shots. tick records a position, body yaw and game time for each other living
 * player every fifth tick into PLAYER_HISTORY, and drops records older than 100 ticks.
 * renderAfterimages reads that history to draw tinted copies of a player's model at past
 * positions. renderHud chooses between a stats panel for the player under the crosshair and
 * warning markers for entities drawing a bow or crossbow. renderWorldTracers simulates the local
 * player's fall and arrow step by step and draws the predicted paths. shouldHighlight and
 * outlineColor decide whether an entity gets an outline and which red it uses.
 */
package gg.garsario.byakugan.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * All state is static and the constructor is private, so every caller shares the single history
 * map through class-level methods.
 */
final class EyeVisionRenderer {
    /**
     * Samples older than this many game ticks are trimmed in tick. With samples five ticks apart,
     * a deque holds entries aged 0 through 100, which is up to 21 samples.
     */
    private static final int HISTORY_TICKS = 100;
    /**
     * The interval is checked against the local player's tickCount, not the level's game time.
     */
    private static final int HISTORY_INTERVAL_TICKS = 5;
    /**
     * Target ages in ticks for the five afterimages, all inside the history window. Each age is
     * matched to the nearest sample within 10 ticks, and a later index gets a lower alpha.
     */
    private static final int[] AFTERIMAGE_AGES = new int[]{10, 30, 50, 70, 95};
    /**
     * Applies to threat markers and afterimages; shouldHighlight uses the render distance instead.
     */
    private static final double VISION_RANGE = 96.0;
    /**
     * All range checks compare squared distances.
     */
    private static final double VISION_RANGE_SQUARED = VISION_RANGE * VISION_RANGE;
    /**
     * A connected strip four units wide, so arrow path points must be fed in travel order, and the
     * batch is ended before lines are drawn.
     */
    private static final RenderType BOW_TRAJECTORY_LINE = RenderType.debugLineStrip(4.0);
    /**
     * Keyed by entity id, and each deque is ordered oldest first because tick only appends at the
     * tail.
     */
    private static final Map<Integer, ArrayDeque<MotionSample>> PLAYER_HISTORY = new HashMap<>();

    private EyeVisionRenderer() {
    }

    /**
     * Clearing on every failed gate means afterimages always restart from an empty history after
     * the eye is turned off or genjutsu begins.
     */
    static void tick(Minecraft client) {
        if (!GarsarioByakuganClient.isLocalSharinganActive()
                || GarsarioByakuganClient.isGenjutsuActive()
                || client.level == null
                || client.player == null) {
            PLAYER_HISTORY.clear();
            return;
        }

        // Samples only when the local tickCount is a multiple of 5, for example at 10, 15 and 20,
        // so one tick in five records positions.
        if (client.player.tickCount % HISTORY_INTERVAL_TICKS != 0) {
            return;
        }

        long gameTime = client.level.getGameTime();
        Set<Integer> activeIds = new HashSet<>();
        for (Player player : client.level.players()) {
            // The local player and dead players are never added to activeIds, so the removeIf
            // below drops any history they had.
            if (player == client.player || !player.isAlive()) {
                continue;
            }
            activeIds.add(player.getId());
            ArrayDeque<MotionSample> history =
                    PLAYER_HISTORY.computeIfAbsent(player.getId(), ignored -> new ArrayDeque<>());
            history.addLast(new MotionSample(player.position(), player.yBodyRot, gameTime));
            // Trims from the head because samples are in time order. At gameTime 1000, samples
            // stamped 899 or earlier go and 900 stays.
            while (!history.isEmpty() && gameTime - history.peekFirst().gameTime() > HISTORY_TICKS) {
                history.removeFirst();
            }
        }
        // Drops the history of players who left the level or died since the last sample.
        PLAYER_HISTORY.keySet().removeIf(id -> !activeIds.contains(id));
    }

    /**
     * Discards every stored sample; the history map is the only mutable state here.
     */
    static void reset() {
        PLAYER_HISTORY.clear();
    }

    /**
     * Checks the dimension, removal and range conditions before any eye-specific rule.
     */
    static boolean shouldHighlight(Entity entity) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null
                || client.level == null
                || entity.level() != client.level
                || entity == client.player
                || entity.isRemoved()
                || GarsarioByakuganClient.isGenjutsuActive()) {
            return false;
        }

        // Converts render distance in chunks to blocks, with a 32 block floor. 8 chunks gives 128
        // blocks and 1 chunk gives 32.
        double highlightRange = Math.max(32.0, client.options.getEffectiveRenderDistance() * 16.0);
        if (entity.distanceToSqr(client.player) > highlightRange * highlightRange) {
            return false;
        }

        // Sharingan is checked first, so with both eyes active, item entities are highlighted too.
        if (GarsarioByakuganClient.isLocalSharinganActive()) {
            // && binds tighter than ||, so any ItemEntity qualifies and a living entity must also
            // be alive.
            return entity instanceof ItemEntity || entity instanceof LivingEntity living && living.isAlive();
        }
        return GarsarioByakuganClient.isLocalByakuganActive()
                && entity instanceof LivingEntity living
                && living.isAlive();
    }

    /**
     * Returns an RGB value with no alpha, or null when no custom outline applies. The Sharingan
     * and genjutsu checks are repeated on top of the ones inside shouldHighlight.
     */
    static Integer outlineColor(Entity entity) {
        if (!GarsarioByakuganClient.isLocalSharinganActive()
                || GarsarioByakuganClient.isGenjutsuActive()
                || !shouldHighlight(entity)) {
            return null;
        }

        if (isMovingStrongly(entity)) {
            return 0xD51D2B;
        }
        return 0x790B13;
    }

    /**
     * Compares one-tick changes against fixed thresholds. A velocity above about 0.134 blocks per
     * tick (√0.018) counts, as does a move above about 0.11 blocks since the last tick (√0.012).
     * For living entities, a yaw change over 10° or a head turn over 12° also counts, and
     * wrapDegrees makes 359° to 1° a 2° change.
     */
    private static boolean isMovingStrongly(Entity entity) {
        double dx = entity.getX() - entity.xOld;
        double dy = entity.getY() - entity.yOld;
        double dz = entity.getZ() - entity.zOld;
        return entity.getDeltaMovement().lengthSqr() > 0.018
                || dx * dx + dy * dy + dz * dz > 0.012
                || entity instanceof LivingEntity living
                && (Math.abs(Mth.wrapDegrees(living.getYRot() - living.yRotO)) > 10.0F
                || Math.abs(Mth.wrapDegrees(living.yHeadRot - living.yHeadRotO)) > 12.0F);
    }

    /**
     * Both panels can draw in the same frame only if both eyes are active at once.
     */
    static void renderHud(GuiGraphics graphics, Minecraft client, float tickDelta) {
        if (client.player == null || client.level == null) {
            return;
        }

        if (GarsarioByakuganClient.isLocalByakuganActive() && !GarsarioByakuganClient.isGenjutsuActive()) {
            renderByakuganTargetPanel(graphics, client);
        }
        if (GarsarioByakuganClient.isLocalSharinganActive() && !GarsarioByakuganClient.isGenjutsuActive()) {
            renderBowThreats(graphics, client, tickDelta);
        }
    }

    /**
     * Collects living entities within 96 blocks that are drawing a ranged weapon, sorts them
     * nearest first, and marks at most the 8 closest.
     */
    private static void renderBowThreats(GuiGraphics graphics, Minecraft client, float tickDelta) {
        List<LivingEntity> threats = new ArrayList<>();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof LivingEntity living
                    && living != client.player
                    && living.isAlive()
                    && living.distanceToSqr(client.player) <= VISION_RANGE_SQUARED
                    && isDrawingRangedWeapon(living)) {
                threats.add(living);
            }
        }
        threats.sort(Comparator.comparingDouble(target -> target.distanceToSqr(client.player)));

        Camera camera = client.gameRenderer.getMainCamera();
        int maxMarkers = Math.min(8, threats.size());
        for (int index = 0; index < maxMarkers; index++) {
            renderThreatMarker(graphics, camera, threats.get(index), tickDelta);
        }
    }

    /**
     * A crossbow counts while it is being loaded, since only isUsingItem and the item type are
     * checked.
     */
    private static boolean isDrawingRangedWeapon(LivingEntity entity) {
        if (!entity.isUsingItem()) {
            return false;
        }
        return entity.getUseItem().getItem() instanceof BowItem
                || entity.getUseItem().getItem() instanceof CrossbowItem;
    }

    /**
     * Converts the camera-to-eye offset into yaw and pitch in the game's convention: yaw 0 faces
     * +Z and pitch is negative looking up. Wrapping the deltas to ±180 lets the sign tell the left
     * side from the right side.
     */
    private static void renderThreatMarker(GuiGraphics graphics, Camera camera, LivingEntity target, float tickDelta) {
        Vec3 eye = target.getEyePosition(tickDelta);
        Vec3 offset = eye.subtract(camera.getPosition());
        double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-offset.x, offset.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(offset.y, horizontal));
        float deltaYaw = Mth.wrapDegrees(yaw - camera.getYRot());
        float deltaPitch = Mth.wrapDegrees(pitch - camera.getXRot());

        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        int margin = 28;
        // A target within 62° of yaw and 43° of pitch is treated as in view and drawn at its
        // projected spot.
        boolean visible = Math.abs(deltaYaw) <= 62.0F && Math.abs(deltaPitch) <= 43.0F;

        if (visible) {
            // Maps the angle linearly into the screen inset by the margin, shrunk by 0.82
            // horizontally and 0.74 vertically. With centerX 240 and deltaYaw 31, x = 240 +
            // round(0.5 × 212 × 0.82) = 327.
            int x = centerX + Math.round((deltaYaw / 62.0F) * (centerX - margin) * 0.82F);
            int y = centerY + Math.round((deltaPitch / 43.0F) * (centerY - margin) * 0.74F);
            drawWarningTriangle(graphics, x, y, target.tickCount, markerOpacity(deltaYaw, deltaPitch));
            return;
        }

        // Off-screen threats are pinned to the screen edge with an arrow pointing toward them.
        double directionX = Math.sin(Math.toRadians(deltaYaw));
        // Pitch is spread over ±55° for edge placement and clamped so steep targets sit on the top
        // or bottom edge.
        double directionY = Math.clamp(deltaPitch / 55.0, -1.0, 1.0);
        // Past 90°, sin would shrink back toward 0. Forcing ±1 pins targets behind the camera to
        // the left or right edge.
        if (Math.abs(deltaYaw) > 90.0F) {
            directionX = Math.copySign(1.0, deltaYaw);
        }
        // The smaller axis scale stretches the direction to the rectangle inset by margin. A zero
        // component gets infinity so the other axis decides, and both cannot be zero here.
        double scaleX = directionX == 0.0 ? Double.POSITIVE_INFINITY : (centerX - margin) / Math.abs(directionX);
        double scaleY = directionY == 0.0 ? Double.POSITIVE_INFINITY : (centerY - margin) / Math.abs(directionY);
        double edgeScale = Math.min(scaleX, scaleY);
        // For deltaYaw 120 and deltaPitch 0, directionX is 1 and directionY is 0, so the marker
        // lands at the right edge, centerX × 2 − 28, on the vertical middle.
        int x = centerX + (int) Math.round(directionX * edgeScale);
        int y = centerY + (int) Math.round(directionY * edgeScale);
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        // The arrow sits 18 px back toward the center along the same line. The added 90° turns the
        // shape's upward tip to point outward at the marker.
        int arrowX = x - (int) Math.round(Math.cos(Math.toRadians(angle)) * 18.0);
        int arrowY = y - (int) Math.round(Math.sin(Math.toRadians(angle)) * 18.0);
        drawEdgeArrow(graphics, arrowX, arrowY, angle + 90.0F, 1.0F);
        drawWarningTriangle(graphics, x, y, target.tickCount, 1.0F);
    }

    /**
     * Fades markers near the crosshair. At 0° the opacity is 0.15, at 9° it is 0.5, and at 18° or
     * more it is fully opaque.
     */
    private static float markerOpacity(float deltaYaw, float deltaPitch) {
        float angularDistance = Mth.sqrt(deltaYaw * deltaYaw + deltaPitch * deltaPitch);
        return Mth.clamp(angularDistance / 18.0F, 0.15F, 1.0F);
    }

    /**
     * The size alternates between 12 and 13 every 5 ticks of the target's own tickCount. The dark
     * triangle is 3 larger and raised 1 px so it shows as an outline behind the red one.
     */
    private static void drawWarningTriangle(GuiGraphics graphics, int centerX, int centerY, int tickCount, float opacity) {
        int pulse = (tickCount / 5) % 2;
        int outer = 12 + pulse;
        drawFilledTriangle(graphics, centerX, centerY - 1, outer + 3, applyOpacity(0xFF180004, opacity));
        drawFilledTriangle(graphics, centerX, centerY, outer, applyOpacity(0xFFFF1832, opacity));
        drawExclamationMark(graphics, centerX, centerY + 1, opacity);
    }

    /**
     * Each dark rectangle is one pixel wider on each side than its white one, which outlines the
     * bar and the dot.
     */
    private static void drawExclamationMark(GuiGraphics graphics, int centerX, int centerY, float opacity) {
        int dark = applyOpacity(0xFF350006, opacity);
        int light = applyOpacity(0xFFFFFFFF, opacity);
        graphics.fill(centerX - 2, centerY - 8, centerX + 3, centerY + 3, dark);
        graphics.fill(centerX - 1, centerY - 8, centerX + 2, centerY + 1, light);
        graphics.fill(centerX - 2, centerY + 5, centerX + 3, centerY + 10, dark);
        graphics.fill(centerX - 1, centerY + 5, centerX + 2, centerY + 8, light);
    }

    /**
     * Scales the existing alpha rather than replacing it, and >>> keeps the top byte from
     * sign-extending. 0xFF × 0.5 rounds to 128, so alpha becomes 0x80.
     */
    private static int applyOpacity(int color, float opacity) {
        int alpha = Mth.clamp(Math.round((color >>> 24) * opacity), 0, 0xFF);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Draws an apex-up triangle one pixel row at a time. The half width is row / 2, with at least
     * 1. For radius 12 that is 24 rows from centerY − 12, and the last row is 23 px wide, with +1
     * because fill's right edge is exclusive.
     */
    private static void drawFilledTriangle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        int rows = radius * 2;
        for (int row = 0; row < rows; row++) {
            int halfWidth = Math.max(1, (row * radius) / rows);
            int y = centerY - radius + row;
            graphics.fill(centerX - halfWidth, y, centerX + halfWidth + 1, y + 1, color);
        }
    }

    /**
     * The push and pop keep the translation and rotation from leaking into later HUD drawing. The
     * outlined pass goes first so the fill covers its center.
     */
    private static void drawEdgeArrow(GuiGraphics graphics, int centerX, int centerY, float angle, float opacity) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        drawArrowShape(graphics, applyOpacity(0xFF210006, opacity), 2);
        drawArrowShape(graphics, applyOpacity(0xFFFF263A, opacity), 0);
        graphics.pose().popPose();
    }

    /**
     * The local shape has its tip at y −12, three widening bars form the head, and a shaft runs to
     * y 9. Outline grows each rectangle outward, except the edges the next bar already covers.
     */
    private static void drawArrowShape(GuiGraphics graphics, int color, int outline) {
        graphics.fill(-2 - outline, -12 - outline, 3 + outline, -8, color);
        graphics.fill(-5 - outline, -8 - outline, 6 + outline, -4, color);
        graphics.fill(-8 - outline, -4 - outline, 9 + outline, 1 + outline, color);
        graphics.fill(-2 - outline, 0, 3 + outline, 9 + outline, color);
    }

    /**
     * Returns before building anything when no player is under the crosshair.
     */
    private static void renderByakuganTargetPanel(GuiGraphics graphics, Minecraft client) {
        Player target = findLookedAtPlayer(client);
        if (target == null) {
            return;
        }

        List<Component> lines = new ArrayList<>();
        lines.add(target.getDisplayName().copy().withColor(0xE7DEFF));
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
        lines.add(Component.translatable(
                "hud.garsario_byakugan.byakugan_health",
                String.format(Locale.ROOT, "%.1f", target.getHealth()),
                String.format(Locale.ROOT, "%.1f", target.getMaxHealth())
        ));
        lines.add(Component.translatable(
                "hud.garsario_byakugan.byakugan_armor",
                target.getArmorValue()
        ));
        if (target.isInvisible()) {
            lines.add(Component.translatable("hud.garsario_byakugan.byakugan_invisible"));
        }

        List<MobEffectInstance> effects = new ArrayList<>(target.getActiveEffects());
        // Sorting by display text keeps the effect order stable from frame to frame, and only the
        // first six are listed.
        effects.sort(Comparator.comparing(effect -> effect.getEffect().value().getDisplayName().getString()));
        lines.add(Component.translatable("hud.garsario_byakugan.byakugan_effects"));
        if (effects.isEmpty()) {
            lines.add(Component.translatable("hud.garsario_byakugan.byakugan_no_effects"));
        } else {
            int maxEffects = Math.min(6, effects.size());
            for (int index = 0; index < maxEffects; index++) {
                MobEffectInstance effect = effects.get(index);
                lines.add(Component.literal("• ")
                        .append(Component.translatable(
                                "hud.garsario_byakugan.byakugan_effect_line",
                                effect.getEffect().value().getDisplayName(),
                                effect.getAmplifier() + 1,
                                Math.max(0, effect.getDuration() / 20)
                        )));
            }
        }

        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, client.font.width(line));
        }
        // Adds 7 px of padding on each side, matching the text offset x + 7.
        width += 14;
        // Allows 11 px per line plus 5 px of padding above and below.
        int height = lines.size() * 11 + 10;
        // Anchors the panel's right side 10 px from the screen edge, so wider text grows the panel
        // leftward.
        int x = graphics.guiWidth() - width - 10;
        int y = 54;

        // Fills a box 1 px larger first so a one-pixel border shows around the dark background.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xB8B7A4E8);
        graphics.fill(x, y, x + width, y + height, 0xD20B0912);
        for (int index = 0; index < lines.size(); index++) {
            int color = index == 0 ? 0xFFE7DEFF : 0xFFD0C8DE;
            graphics.drawString(client.font, lines.get(index), x + 7, y + 6 + index * 11, color, false);
        }
    }

    /**
     * Casts a 64 block ray from the eye along the view vector. The search box is the player's box
     * stretched along the ray and grown by 1. Only entities are tested, so blocks between the
     * viewer and the target do not stop a match.
     */
    private static Player findLookedAtPlayer(Minecraft client) {
        Vec3 start = client.player.getEyePosition();
        Vec3 end = start.add(client.player.getViewVector(1.0F).scale(64.0));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                client.level,
                client.player,
                start,
                end,
                client.player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0),
                entity -> entity instanceof Player player
                        && player != client.player
                        && player.isAlive()
                        && !player.isSpectator(),
                0.85F
        );
        return hit != null && hit.getEntity() instanceof Player player ? player : null;
    }

    /**
     * Runs after each living entity is rendered, but only acts for other players within 96 blocks
     * while the Sharingan is on and genjutsu is off.
     */
    static void renderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!GarsarioByakuganClient.isLocalSharinganActive() || GarsarioByakuganClient.isGenjutsuActive()) {
            return;
        }
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null
                || player == client.player
                || player.distanceToSqr(client.player) > VISION_RANGE_SQUARED) {
            return;
        }

        renderAfterimages(event, player, client);
        renderTrackingVectors(event, player, client.player);
    }

    /**
     * Raw types let the event's wildcard renderer and model be used with any player model.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void renderAfterimages(RenderLivingEvent.Post event, Player player, Minecraft client) {
        ArrayDeque<MotionSample> history = PLAYER_HISTORY.get(player.getId());
        if (history == null || history.isEmpty()) {
            return;
        }

        long now = client.level.getGameTime();
        // Interpolating with the partial tick reproduces where the live model was just drawn, so
        // the subtraction below gives each sample's offset from that origin.
        Vec3 renderPosition = new Vec3(
                Mth.lerp(event.getPartialTick(), player.xOld, player.getX()),
                Mth.lerp(event.getPartialTick(), player.yOld, player.getY()),
                Mth.lerp(event.getPartialTick(), player.zOld, player.getZ())
        );
        LivingEntityRenderer renderer = event.getRenderer();
        EntityModel model = renderer.getModel();
        ResourceLocation texture = renderer.getTextureLocation(player);
        // Two target ages can snap to the same sample. The set ensures each sample is drawn at
        // most once.
        Set<Long> renderedTimes = new HashSet<>();

        for (int index = 0; index < AFTERIMAGE_AGES.length; index++) {
            MotionSample sample = closestSample(history, now, AFTERIMAGE_AGES[index]);
            if (sample == null || !renderedTimes.add(sample.gameTime())) {
                continue;
            }

            Vec3 offset = sample.position().subtract(renderPosition);
            float bodyYawDelta = Math.abs(Mth.wrapDegrees(sample.bodyYaw() - player.yBodyRot));
            // Skips a copy that would sit inside the live model: less than about 0.14 blocks away
            // (√0.02) and turned less than 12°.
            if (offset.lengthSqr() < 0.02 && bodyYawDelta < 12.0F) {
                continue;
            }

            PoseStack poseStack = event.getPoseStack();
            poseStack.pushPose();
            // The transforms move to the past position, scale, rotate by the stored body yaw, and
            // flip the model into its usual upside-down space. The limb angles left from the live
            // render are reused, so every copy shows the current pose.
            poseStack.translate(offset.x, offset.y, offset.z);
            float scale = player.getScale();
            poseStack.scale(scale, scale, scale);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - sample.bodyYaw()));
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0F, -1.501F, 0.0F);

            // The alpha steps 66, 56, 46, 36 and 26 for the five ages, so older copies are
            // fainter. The floor of 20 is not reached with five ages.
            int alpha = Math.max(20, 66 - index * 10);
            int color = alpha << 24 | 0x00B61D2B;
            VertexConsumer buffer = event.getMultiBufferSource()
                    .getBuffer(RenderType.entityTranslucent(texture, false));
            model.renderToBuffer(
                    poseStack,
                    buffer,
                    15728880,
                    OverlayTexture.NO_OVERLAY,
                    color
            );
            poseStack.popPose();
        }
    }

    /**
     * Linear scan for the sample whose age is nearest desiredAge. A strict < keeps the older
     * sample on ties. With samples aged 8 and 13, an age of 10 picks 8. Null means even the best
     * match is more than 10 ticks off, such as a history only 20 ticks long asked for age 50.
     */
    private static MotionSample closestSample(ArrayDeque<MotionSample> history, long now, int desiredAge) {
        MotionSample best = null;
        long bestDelta = Long.MAX_VALUE;
        for (MotionSample sample : history) {
            long age = now - sample.gameTime();
            long delta = Math.abs(age - desiredAge);
            if (delta < bestDelta) {
                best = sample;
                bestDelta = delta;
            }
        }
        return bestDelta <= 10 ? best : null;
    }

    private static void renderTrackingVectors(RenderLivingEvent.Post<?, ?> event, Player target, Player localPlayer) {
        PoseStack poseStack = event.getPoseStack();
        VertexConsumer buffer = event.getMultiBufferSource().getBuffer(RenderType.lines());
        Vec3 look = target.getViewVector(event.getPartialTick()).normalize();
        Vec3 toLocalPlayer = localPlayer.getEyePosition()
                .subtract(target.getEyePosition())
                .normalize();
        // A dot product above 0.94 means the target's look is within about 20° of the direction to
        // the local player's eyes.
        boolean watchingLocal = look.dot(toLocalPlayer) > 0.94;
        int headingColor = watchingLocal ? 0xFFFF3346 : 0xFF8C1723;
        // The pose stack is already at the entity's feet, so lines start just above its eye
        // height.
        Vec3 origin = new Vec3(0.0, target.getEyeHeight() + 0.08, 0.0);

        // A 2.4 block heading line is flanked by two 1.55 block lines turned ±9° horizontally.
        addLine(poseStack, buffer, origin, origin.add(look.scale(2.4)), headingColor);
        addLine(poseStack, buffer, origin, origin.add(rotateHorizontal(look, -9.0).scale(1.55)), 0xB88C1723);
        addLine(poseStack, buffer, origin, origin.add(rotateHorizontal(look, 9.0).scale(1.55)), 0xB88C1723);
    }

    static void renderWorldTracers(RenderLevelStageEvent event) {
        // Limiting drawing to one stage keeps the paths from being added several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || !GarsarioByakuganClient.isLocalSharinganActive()
                || GarsarioByakuganClient.isGenjutsuActive()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        FallPrediction fall = predictLanding(client.player);
        TrajectoryPrediction arrow = predictArrow(client.player, partialTick);
        if (fall == null && arrow == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        poseStack.pushPose();
        // Prediction points are in world coordinates, so the camera offset is undone once for
        // every line drawn below.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
        if (fall != null) {
            VertexConsumer line = buffers.getBuffer(RenderType.lines());
            for (int index = 0; index + 1 < fall.points().size(); index++) {
                // Draw segments in pairs with gaps to get a dashed path.
                if ((index / 2) % 2 == 0) {
                    addLine(poseStack, line, fall.points().get(index), fall.points().get(index + 1), 0xE8FF3650);
                }
            }
            drawWorldCross(poseStack, line, fall.landing(), 0.55, 0xFFFF5065);
            addLine(poseStack, line, fall.landing().add(0.0, 0.02, 0.0), fall.landing().add(0.0, 0.85, 0.0), 0xB8FF5065);
            // Flushing here draws the lines while this pose is still applied.
            buffers.endBatch(RenderType.lines());
        }

        // predictArrow always adds a second point on its first step, which also guarantees index −
        // 1 exists for the final vertex.
        if (arrow != null && arrow.points().size() > 1) {
            // Green means the simulated arrow reaches a living entity first; red means it meets a
            // block or runs out of steps.
            int color = arrow.hitsLiving() ? 0xFF35F06A : 0xFFFF273C;
            VertexConsumer strip = buffers.getBuffer(BOW_TRAJECTORY_LINE);
            for (int index = 0; index < arrow.points().size(); index++) {
                Vec3 point = arrow.points().get(index);
                Vec3 normal;
                // Each vertex takes the direction to the next point as its normal. The last vertex
                // reuses the direction from the previous point.
                if (index + 1 < arrow.points().size()) {
                    normal = arrow.points().get(index + 1).subtract(point).normalize();
                } else {
                    normal = point.subtract(arrow.points().get(index - 1)).normalize();
                }
                addStripVertex(poseStack, strip, point, normal, color);
            }
            buffers.endBatch(BOW_TRAJECTORY_LINE);

            VertexConsumer lines = buffers.getBuffer(RenderType.lines());
            drawWorldCross(poseStack, lines, arrow.impact(), 0.32, color);
            buffers.endBatch(RenderType.lines());
        }

        poseStack.popPose();
    }

    /**
     * Predicts only while the player is airborne, not elytra flying or in water, and falling
     * faster than 0.045 blocks per tick.
     */
    private static FallPrediction predictLanding(Player player) {
        if (player.onGround() || player.isFallFlying() || player.isInWater() || player.getDeltaMovement().y >= -0.045) {
            return null;
        }

        // The path starts 0.08 above the feet so the first clip does not begin on the block being
        // stood over.
        Vec3 position = player.position().add(0.0, 0.08, 0.0);
        Vec3 velocity = player.getDeltaMovement();
        List<Vec3> points = new ArrayList<>();
        points.add(position);

        for (int tick = 0; tick < 160; tick++) {
            Vec3 next = position.add(velocity);
            // COLLIDER shapes with fluids ignored means the fall passes through water and stops
            // only on solid collision.
            BlockHitResult hit = player.level().clip(new ClipContext(
                    position,
                    next,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            if (hit.getType() != HitResult.Type.MISS) {
                Vec3 landing = hit.getLocation();
                points.add(landing);
                // Only an upward-facing hit counts as a landing, since that is the top of a block.
                if (hit.getDirection() == Direction.UP) {
                    return new FallPrediction(points, landing);
                }

                // Hit a wall: back off slightly and keep only the vertical motion.
                position = landing.subtract(velocity.normalize().scale(0.03));
                velocity = new Vec3(0.0, velocity.y, 0.0);
            } else {
                position = next;
                points.add(position);
            }

            // Each step applies 0.91 horizontal drag, then subtracts 0.08 of gravity and applies
            // 0.98 vertical drag. Falling from rest, that gives −0.0784 after one step and about
            // −0.155 after two.
            velocity = new Vec3(velocity.x * 0.91, (velocity.y - 0.08) * 0.98, velocity.z * 0.91);
            // Stopping 8 blocks below the world's floor gives up on falls into the void. Those,
            // and falls longer than 160 ticks, return null and draw nothing.
            if (position.y < player.level().getMinBuildHeight() - 8) {
                break;
            }
        }
        return null;
    }

    private static TrajectoryPrediction predictArrow(Player player, float partialTick) {
        // Only bows are simulated; crossbows in use return null.
        if (!player.isUsingItem() || !(player.getUseItem().getItem() instanceof BowItem)) {
            return null;
        }

        // Power rises with draw time from 0 to 1. A barely drawn bow below 0.05 gets no path.
        float power = BowItem.getPowerForTime(player.getTicksUsingItem());
        if (power < 0.05F) {
            return null;
        }

        Vec3 direction = player.getViewVector(partialTick).normalize();
        Vec3 position = player.getEyePosition(partialTick).add(direction.scale(0.18));
        Vec3 inherited = player.getDeltaMovement();
        // The launch speed is power × 3 along the view, so a full draw leaves at 3 blocks per
        // tick. The shooter's motion is added, except vertical motion while on the ground.
        Vec3 velocity = direction.scale(power * 3.0).add(
                inherited.x,
                player.onGround() ? 0.0 : inherited.y,
                inherited.z
        );
        List<Vec3> points = new ArrayList<>();
        points.add(position);

        for (int tick = 0; tick < 120; tick++) {
            Vec3 next = position.add(velocity);
            BlockHitResult blockHit = player.level().clip(new ClipContext(
                    position,
                    next,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // Squared distances are used only to compare the block hit against the entity hit on
            // the same step.
            double blockDistance = blockHit.getType() == HitResult.Type.MISS
                    ? Double.MAX_VALUE
                    : position.distanceToSqr(blockHit.getLocation());
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                    player.level(),
                    player,
                    position,
                    next,
                    new AABB(position, next).inflate(1.0),
                    entity -> entity instanceof LivingEntity living
                            && living != player
                            && living.isAlive()
                            && !living.isSpectator(),
                    0.35F
            );
            double entityDistance = entityHit == null
                    ? Double.MAX_VALUE
                    : position.distanceToSqr(entityHit.getLocation());
            // Ties go to the entity, so an entity standing in front of a block face still counts
            // as a hit.
            if (entityHit != null && entityDistance <= blockDistance) {
                points.add(entityHit.getLocation());
                return new TrajectoryPrediction(points, entityHit.getLocation(), true);
            }
            if (blockHit.getType() != HitResult.Type.MISS) {
                points.add(blockHit.getLocation());
                return new TrajectoryPrediction(points, blockHit.getLocation(), false);
            }

            position = next;
            points.add(position);
            // After each move, 0.99 drag and 0.05 of gravity are applied. A full-power level shot
            // drops 0.05 in its second step and 0.1 more in its third.
            velocity = velocity.scale(0.99).add(0.0, -0.05, 0.0);
            if (position.y < player.level().getMinBuildHeight() - 8) {
                break;
            }
        }

        // Without a hit in 120 steps or above the void cutoff, the last simulated point becomes
        // the impact and hitsLiving is false.
        Vec3 impact = points.get(points.size() - 1);
        return new TrajectoryPrediction(points, impact, false);
    }

    /**
     * Two diagonals in the horizontal plane, raised 0.025 so the cross sits just above the surface
     * it marks.
     */
    private static void drawWorldCross(PoseStack pose, VertexConsumer buffer, Vec3 center, double size, int color) {
        addLine(pose, buffer, center.add(-size, 0.025, -size), center.add(size, 0.025, size), color);
        addLine(pose, buffer, center.add(-size, 0.025, size), center.add(size, 0.025, -size), color);
    }

    private static void addStripVertex(
            PoseStack poseStack,
            VertexConsumer buffer,
            Vec3 position,
            Vec3 direction,
            int color
    ) {
        // The color is unpacked as ARGB, with >>> so an alpha of 0xFF is not read as negative.
        buffer.addVertex(poseStack.last().pose(), (float) position.x, (float) position.y, (float) position.z)
                .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                .setNormal(poseStack.last(), (float) direction.x, (float) direction.y, (float) direction.z);
    }

    /**
     * Rotates around the vertical axis and leaves y as it is. Normalizing restores unit length for
     * the scales applied by callers.
     */
    private static Vec3 rotateHorizontal(Vec3 vector, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
                vector.x * cos - vector.z * sin,
                vector.y,
                vector.x * sin + vector.z * cos
        ).normalize();
    }

    private static void addLine(PoseStack poseStack, VertexConsumer buffer, Vec3 start, Vec3 end, int color) {
        // Both vertices carry the segment direction as their normal, which the line render types
        // read to orient the line.
        Vec3 normal = end.subtract(start).normalize();
        int alpha = color >>> 24;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        buffer.addVertex(poseStack.last().pose(), (float) start.x, (float) start.y, (float) start.z)
                .setColor(red, green, blue, alpha)
                .setNormal(poseStack.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        buffer.addVertex(poseStack.last().pose(), (float) end.x, (float) end.y, (float) end.z)
                .setColor(red, green, blue, alpha)
                .setNormal(poseStack.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * A snapshot from one sampling tick. gameTime is the level time used to work out the sample's
     * age.
     */
    private record MotionSample(Vec3 position, float bodyYaw, long gameTime) {
    }

    /**
     * points starts at the raised start position and ends with the landing point.
     */
    private record FallPrediction(List<Vec3> points, Vec3 landing) {
    }

    /**
     * impact is the hit point, or the last simulated point when nothing was hit.
     */
    private record TrajectoryPrediction(List<Vec3> points, Vec3 impact, boolean hitsLiving) {
    }
}
