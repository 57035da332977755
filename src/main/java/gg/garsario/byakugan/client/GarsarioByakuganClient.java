/*
 * Client-side effects for the equipped eye items: it turns key presses into packets for the
 * server, keeps per-level visual state that the client receives, and draws the results in the HUD
 * and the world. The server feeds in state through the public setters (genjutsu, challenges,
 * freecam, Amaterasu burning, Kamui channel and arrival timers). Each client tick then reads that
 * state, in this order: detect a level change, drain key clicks, expire Kamui timers, move the
 * freecam, and switch the post shader and loop sound. Render events read the same static maps and
 * flags. Kamui also twists the body in two places: the pose-stack transform is pushed in the
 * living-render Pre event and popped in Post, and model parts are bent in applyKamuiModelTwist and
 * put back in Post.
 */
package gg.garsario.byakugan.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.math.Axis;

import gg.garsario.byakugan.ByakuganCurios;
import gg.garsario.byakugan.ByakuganData;
import gg.garsario.byakugan.SharinganData;
import gg.garsario.byakugan.net.GenjutsuInputPayload;
import gg.garsario.byakugan.net.ToggleByakuganPayload;
import gg.garsario.byakugan.net.ToggleFreecamPayload;
import gg.garsario.byakugan.net.UseEyeAbilityPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class GarsarioByakuganClient {
    /**
     * Largest gap in ticks between two Shift presses for them to count as a double tap;
     * detectDoubleShift checks it with <=, so a gap of exactly 8 ticks still counts.
     */
    private static final int DOUBLE_SHIFT_WINDOW_TICKS = 8;
    /**
     * Length in client ticks of the eye animation shown when genjutsu starts; while it runs, the
     * challenge keys are neither drawn nor accepted.
     */
    private static final int GENJUTSU_SCREEN_ANIMATION_TICKS = 60;
    /**
     * Freecam speed in blocks per client tick; holding sprint doubles it to 1.3.
     */
    private static final double FREECAM_SPEED = 0.65;
    private static final ResourceLocation BYAKUGAN_SHADER = texture("shaders/post/byakugan.json");
    private static final ResourceLocation CHARGE_EMPTY = texture("textures/gui/byakugan-charge-empty.png");
    private static final ResourceLocation CHARGE_FULL = texture("textures/gui/byakugan-charge-full.png");
    private static final ResourceLocation GENJUTSU_INACTIVE = texture("textures/gui/abilities/genjutsu-inactive.png");
    private static final ResourceLocation GENJUTSU_ACTIVE = texture("textures/gui/abilities/genjutsu-active.png");
    private static final ResourceLocation AMATERASU_INACTIVE = texture("textures/gui/abilities/amaterasu-inactive.png");
    private static final ResourceLocation AMATERASU_ACTIVE = texture("textures/gui/abilities/amaterasu-active.png");
    private static final ResourceLocation KAMUI_COOLDOWN = texture("textures/gui/abilities/kamui-cooldown.png");
    private static final ResourceLocation KAMUI_ACTIVE = texture("textures/gui/abilities/kamui-active.png");
    private static final ResourceLocation SHARINGAN_EYE_INACTIVE = texture("textures/gui/eye-status/sharingan-inactive.png");
    private static final ResourceLocation SHARINGAN_EYE_ACTIVE = texture("textures/gui/eye-status/sharingan-active.png");
    private static final ResourceLocation BYAKUGAN_EYE_INACTIVE = texture("textures/gui/eye-status/byakugan-inactive.png");
    private static final ResourceLocation BYAKUGAN_EYE_ACTIVE = texture("textures/gui/eye-status/byakugan-active.png");
    /**
     * Pixel size of the charge textures; blit needs it to turn the source rectangle into UV
     * coordinates.
     */
    private static final int CHARGE_TEXTURE_WIDTH = 2048;
    private static final int CHARGE_TEXTURE_HEIGHT = 512;
    /**
     * Rectangle inside the charge texture that holds the bar art; it is scaled down into the
     * CHARGE_HUD_WIDTH by CHARGE_HUD_HEIGHT box on screen.
     */
    private static final int CHARGE_SOURCE_X = 53;
    private static final int CHARGE_SOURCE_Y = 70;
    private static final int CHARGE_SOURCE_WIDTH = 1943;
    private static final int CHARGE_SOURCE_HEIGHT = 372;
    private static final int CHARGE_HUD_WIDTH = 105;
    private static final int CHARGE_HUD_HEIGHT = 20;
    /**
     * Offset and size of the fillable strip, in HUD pixels from the top-left of the 105x20 box;
     * the full texture is clipped to this strip.
     */
    private static final int CHARGE_BAR_X = 23;
    private static final int CHARGE_BAR_Y = 6;
    private static final int CHARGE_BAR_WIDTH = 77;
    private static final int CHARGE_BAR_HEIGHT = 9;
    private static final int ABILITY_ICON_SIZE = 32;
    /**
     * Kamui animation lengths in game ticks; kamuiTwistProgress divides the ticks left on a timer
     * by these to get a 0..1 progress.
     */
    private static final int KAMUI_CHANNEL_TICKS = 100;
    private static final int KAMUI_ARRIVAL_TICKS = 30;
    /**
     * Cell layout mirrored from the server side: cells sit every 2048 blocks on X and Z at height
     * 128, and the interior reaches 20 blocks from the center.
     */
    private static final int KAMUI_CELL_INTERIOR_RADIUS = 20;
    private static final int KAMUI_CELL_SPACING = 2048;
    private static final int KAMUI_CELL_CENTER_Y = 128;
    private static final ResourceKey<Level> KAMUI_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui")
    );

    /**
     * All four bindings share one category; ModEvents registers them, and onClientTick drains
     * their clicks.
     */
    private static final KeyMapping TOGGLE = key("key.garsario_byakugan.toggle", GLFW.GLFW_KEY_G);
    private static final KeyMapping ABILITY_ONE = key("key.garsario_byakugan.ability_one", GLFW.GLFW_KEY_V);
    private static final KeyMapping ABILITY_TWO = key("key.garsario_byakugan.ability_two", GLFW.GLFW_KEY_B);
    private static final KeyMapping ABILITY_THREE = key("key.garsario_byakugan.ability_three", GLFW.GLFW_KEY_N);

    /**
     * The loop sound that is playing now; null means none has been started, or the last one was
     * stopped on purpose.
     */
    private static ByakuganLoopSound loopSound;
    /**
     * Entity ids are only meaningful within one level, so resetClientLevelState clears all of
     * these collections when the client level changes.
     */
    private static final Set<Integer> AMATERASU_BURNING_ENTITIES = new HashSet<>();
    private static final Set<Integer> GENJUTSU_TARGETS = new HashSet<>();
    /**
     * Both maps go from entity id to the game tick at which the channel or arrival ends;
     * onClientTick drops an entry once the game time is more than 10 ticks past that end.
     */
    private static final Map<Integer, Long> KAMUI_CHANNELS = new HashMap<>();
    private static final Map<Integer, Long> KAMUI_ARRIVALS = new HashMap<>();
    /**
     * Ids whose pose stack got an extra push in onRenderLivingPre; onRenderLivingPost pops only
     * for these, so pushes and pops stay matched.
     */
    private static final Set<Integer> KAMUI_POSE_PUSHED = new HashSet<>();
    /**
     * Saved model part poses for each entity whose HumanoidModel is twisted right now; they are
     * put back after the entity renders.
     */
    private static final Map<Integer, HumanoidTwistState> KAMUI_MODEL_STATES = new HashMap<>();
    private static boolean freecamActive;
    private static boolean shiftWasDown;
    /**
     * Tick of a first Shift press still waiting for its second; Integer.MIN_VALUE means none is
     * waiting.
     */
    private static int lastShiftPressTick = Integer.MIN_VALUE;
    /**
     * Freecam eye position for the previous tick and the current one; the renderer blends between
     * them by partial tick. Both are null while freecam is off.
     */
    private static Vec3 freecamPreviousPosition;
    private static Vec3 freecamPosition;
    /**
     * Camera mode from before freecam forced first person; it is put back when freecam ends.
     */
    private static CameraType previousCameraType;
    private static boolean genjutsuActive;
    private static int genjutsuScreenAnimationTicks;
    /**
     * Id of the current escape challenge (-1 for none), plus its expected key codes, its
     * zero-based round and how many keys have been matched so far.
     */
    private static int genjutsuChallengeId = -1;
    private static int[] genjutsuChallengeKeys;
    private static int genjutsuChallengeRound;
    private static int genjutsuChallengeProgress;
    /**
     * Ticks left during which the Kamui portal overlay stays hidden after the visual ends.
     */
    private static int kamuiPortalOverlaySuppressionTicks;
    /**
     * Level that the per-entity state belongs to; when it differs from the client's level, that
     * state is out of date.
     */
    private static ClientLevel knownLevel;

    private GarsarioByakuganClient() {
    }

    /**
     * Reads the equipped eye stack twice and requires it to be a Byakugan that is switched on;
     * with no player in the world it returns false.
     */
    public static boolean isLocalByakuganActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null
                && ByakuganData.isByakugan(ByakuganCurios.getEquipped(minecraft.player))
                && ByakuganData.isActive(ByakuganCurios.getEquipped(minecraft.player));
    }

    public static boolean isLocalSharinganActive() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }

        ItemStack eyes = ByakuganCurios.getEquipped(minecraft.player);
        return ByakuganData.isSharingan(eyes) && ByakuganData.isActive(eyes);
    }

    public static boolean isGenjutsuActive() {
        return genjutsuActive;
    }

    /**
     * True when the local player's own Sharingan is active and its genjutsu mode is on. This
     * differs from genjutsuActive, which tracks whether the local player is caught in a genjutsu.
     */
    public static boolean isLocalGenjutsuModeActive() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }

        ItemStack eyes = ByakuganCurios.getEquipped(minecraft.player);
        return ByakuganData.isSharingan(eyes)
                && ByakuganData.isActive(eyes)
                && SharinganData.isGenjutsuActive(eyes);
    }

    /**
     * The red fog is used both when the player is trapped in a genjutsu and when their own
     * genjutsu mode is on.
     */
    public static boolean shouldUseRedGenjutsuWorld() {
        return genjutsuActive || isLocalGenjutsuModeActive();
    }

    /**
     * Compares the level's dimension key to KAMUI_DIMENSION; with no level loaded the answer is
     * false.
     */
    public static boolean isInKamuiDimension() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level != null && minecraft.level.dimension() == KAMUI_DIMENSION;
    }

    public static void openKamuiControl(BlockPos pos) {
        Minecraft.getInstance().setScreen(new KamuiControlScreen(pos));
    }

    /**
     * Called with the server's updates; adding an id twice or removing one that is missing changes
     * nothing.
     */
    public static void setGenjutsuTarget(int entityId, boolean active) {
        if (active) {
            GENJUTSU_TARGETS.add(entityId);
        } else {
            GENJUTSU_TARGETS.remove(entityId);
        }
    }

    public static boolean isGenjutsuTarget(Entity entity) {
        return GENJUTSU_TARGETS.contains(entity.getId());
    }

    public static boolean isAmaterasuBurning(int entityId) {
        return AMATERASU_BURNING_ENTITIES.contains(entityId);
    }

    public static void setAmaterasuBurning(int entityId, boolean active) {
        if (active) {
            AMATERASU_BURNING_ENTITIES.add(entityId);
        } else {
            AMATERASU_BURNING_ENTITIES.remove(entityId);
        }
    }

    /**
     * endsAt is a game tick. When the local player's channel ends, the portal overlay stays hidden
     * for at least 24 more ticks, which covers the moment the player leaves the channel.
     */
    public static void setKamuiChannel(int entityId, boolean active, long endsAt) {
        if (active) {
            KAMUI_CHANNELS.put(entityId, endsAt);
        } else {
            KAMUI_CHANNELS.remove(entityId);
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null && minecraft.player.getId() == entityId) {
                kamuiPortalOverlaySuppressionTicks = Math.max(kamuiPortalOverlaySuppressionTicks, 24);
            }
        }
    }

    /**
     * When an arrival comes in after a level change that no client tick has seen yet, the state is
     * reset first. Without this, the next tick would find knownLevel out of date and clear the
     * arrival that was just stored.
     */
    public static void setKamuiArrival(int entityId, boolean active, long endsAt) {
        Minecraft minecraft = Minecraft.getInstance();
        if (active && knownLevel != minecraft.level) {
            resetClientLevelState(minecraft.level);
        }

        if (active) {
            KAMUI_ARRIVALS.put(entityId, endsAt);
        } else {
            KAMUI_ARRIVALS.remove(entityId);
        }

        // This runs for both starting and ending, so a local arrival keeps the portal overlay
        // hidden for at least 24 ticks either way.
        if (minecraft.player != null && minecraft.player.getId() == entityId) {
            kamuiPortalOverlaySuppressionTicks = Math.max(kamuiPortalOverlaySuppressionTicks, 24);
        }
    }

    public static boolean shouldSuppressKamuiPortalOverlay() {
        return isLocalKamuiVisualActive() || kamuiPortalOverlaySuppressionTicks > 0;
    }

    /**
     * The entry animation restarts only when genjutsu goes from off to on, so a repeated "on" does
     * not restart it.
     */
    public static void setGenjutsu(boolean active) {
        if (active && !genjutsuActive) {
            genjutsuScreenAnimationTicks = GENJUTSU_SCREEN_ANIMATION_TICKS;
        }

        genjutsuActive = active;
        // Turning genjutsu off drops the challenge, so onKeyInput and the HUD stop using the old
        // keys.
        if (!active) {
            genjutsuChallengeId = -1;
            genjutsuChallengeKeys = null;
            genjutsuChallengeRound = 0;
            genjutsuChallengeProgress = 0;
        }
        // Freecam is not allowed during genjutsu, so starting genjutsu ends it and gives back the
        // saved camera mode.
        if (active) {
            disableFreecam(Minecraft.getInstance());
        }
    }

    /**
     * Copies keys, so later changes to the caller's array have no effect here. Each new challenge
     * or round starts with no keys matched.
     */
    public static void setGenjutsuChallenge(int challengeId, int round, boolean restartAnimation, int[] keys) {
        genjutsuChallengeId = challengeId;
        genjutsuChallengeKeys = keys.clone();
        genjutsuChallengeRound = round;
        genjutsuChallengeProgress = 0;
        if (restartAnimation) {
            genjutsuScreenAnimationTicks = GENJUTSU_SCREEN_ANIMATION_TICKS;
        }
    }

    /**
     * A request to turn freecam on is handled as "off" unless there is a player, the Byakugan is
     * active and no genjutsu is running.
     */
    public static void setFreecam(boolean active) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!active || minecraft.player == null || !isLocalByakuganActive() || genjutsuActive) {
            disableFreecam(minecraft);
            return;
        }

        freecamActive = true;
        // Previous and current start at the same eye position, so the first interpolated frame
        // does not jump.
        freecamPosition = minecraft.player.getEyePosition();
        freecamPreviousPosition = freecamPosition;
        previousCameraType = minecraft.options.getCameraType();
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // Clears any waiting first Shift press, so the Shift taps that started freecam cannot also
        // count toward turning it off.
        lastShiftPressTick = Integer.MIN_VALUE;
    }

    /**
     * Genjutsu targets are highlighted only when they are living, alive, in the client's level and
     * not the local player; every other case is left to EyeVisionRenderer.
     */
    public static boolean shouldHighlight(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null
                && minecraft.level != null
                && entity.level() == minecraft.level
                && entity != minecraft.player
                && entity instanceof LivingEntity living) {
            if (living.isAlive() && isGenjutsuTarget(entity)) {
                return true;
            }
        }

        return EyeVisionRenderer.shouldHighlight(entity);
    }

    /**
     * Genjutsu targets get one fixed colour that takes precedence over whatever EyeVisionRenderer
     * would choose.
     */
    public static Integer customOutlineColor(Entity entity) {
        if (isGenjutsuTarget(entity)) {
            return 0xFF2028;
        }

        return EyeVisionRenderer.outlineColor(entity);
    }

    /**
     * Returns null when freecam is off or has no positions, so the caller keeps the normal camera.
     * Otherwise it blends linearly: partialTick 0.25 gives a point a quarter of the way from the
     * previous position to the current one.
     */
    @Nullable
    public static Vec3 getFreecamRenderPosition(float partialTick) {
        if (!freecamActive || freecamPreviousPosition == null || freecamPosition == null) {
            return null;
        }

        return freecamPreviousPosition.lerp(freecamPosition, partialTick);
    }

    /**
     * Subscribed on the mod event bus, which is where key mappings must be registered; the runtime
     * events below use the default game bus.
     */
    @EventBusSubscriber(modid = "garsario_byakugan", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE);
            event.register(ABILITY_ONE);
            event.register(ABILITY_TWO);
            event.register(ABILITY_THREE);
        }
    }

    @EventBusSubscriber(modid = "garsario_byakugan", value = Dist.CLIENT)
    public static final class RuntimeEvents {
        private RuntimeEvents() {
        }

        /**
         * Runs once per client tick after the game's own update.
         */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            // This check comes first, so the rest of the tick never uses entity ids from a level
            // that has been unloaded.
            if (knownLevel != minecraft.level) {
                resetClientLevelState(minecraft.level);
            }
            // With no player, all genjutsu and Shift-tap state is cleared, so nothing carries over
            // into the next world that is joined.
            if (minecraft.player == null) {
                shiftWasDown = false;
                lastShiftPressTick = Integer.MIN_VALUE;
                genjutsuActive = false;
                genjutsuScreenAnimationTicks = 0;
                genjutsuChallengeId = -1;
                genjutsuChallengeKeys = null;
                genjutsuChallengeRound = 0;
                genjutsuChallengeProgress = 0;
                GENJUTSU_TARGETS.clear();
                kamuiPortalOverlaySuppressionTicks = 0;
                EyeVisionRenderer.reset();
            } else {
                // Each loop drains every click queued since the last tick, so two quick presses
                // send two packets.
                while (TOGGLE.consumeClick()) {
                    PacketDistributor.sendToServer(ToggleByakuganPayload.INSTANCE);
                }
                while (ABILITY_ONE.consumeClick()) {
                    PacketDistributor.sendToServer(new UseEyeAbilityPayload(1));
                }
                while (ABILITY_TWO.consumeClick()) {
                    PacketDistributor.sendToServer(new UseEyeAbilityPayload(2));
                }
                while (ABILITY_THREE.consumeClick()) {
                    PacketDistributor.sendToServer(new UseEyeAbilityPayload(3));
                }
                detectDoubleShift(minecraft);
                if (genjutsuScreenAnimationTicks > 0) {
                    genjutsuScreenAnimationTicks--;
                }
                if (minecraft.level != null) {
                    // Entries stay 10 ticks past their end tick, which lets a late server update
                    // replace or end them before they are dropped here.
                    KAMUI_CHANNELS.entrySet().removeIf(entry -> minecraft.level.getGameTime() > entry.getValue() + 10L);
                    KAMUI_ARRIVALS.entrySet().removeIf(entry -> minecraft.level.getGameTime() > entry.getValue() + 10L);
                }
                updateKamuiPortalEffect(minecraft);
                EyeVisionRenderer.tick(minecraft);
            }

            // Freecam is checked again after this tick's updates, so it stops as soon as the
            // Byakugan goes off or genjutsu begins.
            if (freecamActive && (!isLocalByakuganActive() || genjutsuActive)) {
                disableFreecam(minecraft);
            }
            if (freecamActive) {
                moveFreecam(minecraft);
            }
            // The shader and sound updates run even when there is no player, so both are shut off
            // once the player is gone.
            updateShader(minecraft);
            updateLoopSound(minecraft);
        }

        @SubscribeEvent
        public static void onMovementInput(MovementInputUpdateEvent event) {
            if (!freecamActive && !genjutsuActive && !isLocalKamuiChannelActive() || event.getEntity() != Minecraft.getInstance().player) {
                return;
            }

            event.getInput().leftImpulse = 0.0F;
            event.getInput().forwardImpulse = 0.0F;
            event.getInput().up = false;
            event.getInput().down = false;
            event.getInput().left = false;
            event.getInput().right = false;
            event.getInput().jumping = false;
            event.getInput().shiftKeyDown = false;
        }

        @SubscribeEvent
        public static void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.options.hideGui) {
                return;
            }

            GuiGraphics graphics = event.getGuiGraphics();
            ItemStack eyes = ByakuganCurios.getEquipped(minecraft.player);
            if (ByakuganData.isByakugan(eyes)) {
                // Creative players always see a full charge bar.
                renderCharge(graphics, minecraft.player.isCreative() ? ByakuganData.MAX_CHARGE_TICKS : ByakuganData.getChargeTicks(eyes));
            } else if (ByakuganData.isSharingan(eyes)) {
                renderSharinganAbilities(graphics, eyes, minecraft);
            }
            if (ByakuganData.isEyes(eyes)) {
                renderEquippedEyeStatus(graphics, eyes, minecraft);
            }
            EyeVisionRenderer.renderHud(graphics, minecraft, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            // The entry animation and the challenge are never drawn together; the key row shows up
            // only after the animation has run out.
            if (genjutsuScreenAnimationTicks > 0) {
                renderGenjutsuEntry(graphics);
            } else if (genjutsuActive && genjutsuChallengeKeys != null) {
                renderGenjutsuChallenge(graphics, minecraft);
            }
        }

        /**
         * Runs last among listeners, so a cancel from any other listener is already visible here
         * and no pose is pushed for a render that was cancelled.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
            Minecraft minecraft = Minecraft.getInstance();
            if (event.isCanceled() || minecraft.level == null || !hasKamuiVisual(event.getEntity().getId())) {
                return;
            }

            // Smoothstep easing (p*p*(3-2p)) makes the twist start and end gently; for example
            // p=0.75 eases to 0.84375. At full twist the entity turns 430 degrees about Z and 260
            // about Y, and is scaled to 0.18 wide and 0.55 tall.
            float progress = kamuiTwistProgress(event.getEntity().getId(), minecraft);
            float eased = progress * progress * (3.0F - 2.0F * progress);
            float horizontalScale = 1.0F - 0.82F * eased;
            float verticalScale = 1.0F - 0.45F * eased;
            // The turn and the scale pivot around a point at 78% of the bounding-box height, by
            // moving up, transforming, then moving back down.
            float centerY = event.getEntity().getBbHeight() * 0.78F;
            event.getPoseStack().pushPose();
            event.getPoseStack().translate(0.0F, centerY, 0.0F);
            event.getPoseStack().mulPose(Axis.ZP.rotationDegrees(eased * 430.0F));
            event.getPoseStack().mulPose(Axis.YP.rotationDegrees(eased * 260.0F));
            event.getPoseStack().scale(horizontalScale, verticalScale, horizontalScale);
            event.getPoseStack().translate(0.0F, -centerY, 0.0F);
            KAMUI_POSE_PUSHED.add(event.getEntity().getId());
        }

        /**
         * Puts the model parts back before popping the pose, so the next entity that uses the same
         * model starts from an untwisted pose.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
            restoreKamuiModelTwist(event.getEntity().getId());
            if (KAMUI_POSE_PUSHED.remove(event.getEntity().getId())) {
                event.getPoseStack().popPose();
            }
            EyeVisionRenderer.renderLivingPost(event);
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            EyeVisionRenderer.renderWorldTracers(event);
        }

        @SubscribeEvent
        public static void onRenderBlockScreenEffect(RenderBlockScreenEffectEvent event) {
            // For the burning player, the usual fire overlay is cancelled and
            // AmaterasuScreenFireRenderer draws in its place.
            if (event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.FIRE
                    && AMATERASU_BURNING_ENTITIES.contains(event.getPlayer().getId())) {
                event.setCanceled(true);
                AmaterasuScreenFireRenderer.render(event.getPoseStack());
            }
        }

        @SubscribeEvent
        public static void onComputeFov(ViewportEvent.ComputeFov event) {
            // Adds 20 degrees up to a cap of 110. This happens only when the base FOV comes from
            // the settings and genjutsu is not running.
            if (isLocalByakuganActive() && !genjutsuActive && event.usedConfiguredFov()) {
                event.setFOV(Math.min(110.0, event.getFOV() + 20.0));
            }
        }

        @SubscribeEvent
        public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
            // Genjutsu takes priority over the Kamui dimension, so the red fog wins even inside
            // Kamui.
            if (shouldUseRedGenjutsuWorld()) {
                event.setRed(0.55F);
                event.setGreen(0.0F);
                event.setBlue(0.0F);
            } else if (isInKamuiDimension()) {
                event.setRed(0.025F);
                event.setGreen(0.04F);
                event.setBlue(0.075F);
            }
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft minecraft = Minecraft.getInstance();
            // Accepts only fresh presses, not repeats or releases, while no screen is open and the
            // entry animation is over. The progress guard also keeps the array index below in
            // range.
            if (!genjutsuActive
                    || genjutsuScreenAnimationTicks > 0
                    || genjutsuChallengeKeys == null
                    || genjutsuChallengeProgress >= genjutsuChallengeKeys.length
                    || minecraft.screen != null
                    || event.getAction() != GLFW.GLFW_PRESS) {
                return;
            }

            // Every press goes to the server with the challenge id, even keys that map to -1;
            // checking the key is left to the receiver.
            int key = toGenjutsuKey(event.getKey());
            PacketDistributor.sendToServer(new GenjutsuInputPayload(genjutsuChallengeId, key));
            // Keep the challenge keys from also triggering their vanilla actions
            if (event.getKey() == GLFW.GLFW_KEY_Q) {
                while (minecraft.options.keyDrop.consumeClick()) {
                }
                minecraft.options.keyDrop.setDown(false);
            } else if (event.getKey() == GLFW.GLFW_KEY_F) {
                while (minecraft.options.keySwapOffhand.consumeClick()) {
                }
                minecraft.options.keySwapOffhand.setDown(false);
            }

            // Progress moves forward only on the expected key; a wrong key does not reset it here.
            if (key == genjutsuChallengeKeys[genjutsuChallengeProgress]) {
                genjutsuChallengeProgress++;
            }
        }
    }

    /**
     * Tracks Shift edges, not held time. Example: a first press on tick 100 followed by a second
     * on tick 107 (gap 7) toggles freecam, but a second on tick 109 (gap 9) becomes the new first
     * press.
     */
    private static void detectDoubleShift(Minecraft minecraft) {
        boolean shiftDown = minecraft.options.keyShift.isDown();
        // While the Byakugan is off, genjutsu is running or a screen is open, the pending tap is
        // dropped but the key state is still recorded. This stops a Shift already held from
        // counting as a new press later.
        if (!isLocalByakuganActive() || genjutsuActive || minecraft.screen != null) {
            shiftWasDown = shiftDown;
            lastShiftPressTick = Integer.MIN_VALUE;
            return;
        }

        if (shiftDown && !shiftWasDown) {
            int currentTick = minecraft.player.tickCount;
            // The sentinel is checked first, so the subtraction never runs against
            // Integer.MIN_VALUE.
            if (lastShiftPressTick != Integer.MIN_VALUE && currentTick - lastShiftPressTick <= DOUBLE_SHIFT_WINDOW_TICKS) {
                PacketDistributor.sendToServer(ToggleFreecamPayload.INSTANCE);
                lastShiftPressTick = Integer.MIN_VALUE;
            } else {
                lastShiftPressTick = currentTick;
            }
        }

        shiftWasDown = shiftDown;
    }

    private static void moveFreecam(Minecraft minecraft) {
        if (minecraft.player == null || freecamPosition == null) {
            return;
        }

        // First person is forced every tick because the camera mode can be changed while freecam
        // is on.
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // The previous position is moved up before any early return, so when a screen is open or
        // no keys are held, interpolation stays still instead of drifting.
        freecamPreviousPosition = freecamPosition;
        if (minecraft.screen != null) {
            return;
        }

        double forwardInput = (minecraft.options.keyUp.isDown() ? 1.0 : 0.0)
                - (minecraft.options.keyDown.isDown() ? 1.0 : 0.0);
        double leftInput = (minecraft.options.keyLeft.isDown() ? 1.0 : 0.0)
                - (minecraft.options.keyRight.isDown() ? 1.0 : 0.0);
        double verticalInput = (minecraft.options.keyJump.isDown() ? 1.0 : 0.0)
                - (minecraft.options.keyShift.isDown() ? 1.0 : 0.0);
        if (forwardInput == 0.0 && leftInput == 0.0 && verticalInput == 0.0) {
            return;
        }

        // Builds flat vectors from the player's yaw: at yaw 0, forward is +Z and left is +X.
        // Vertical input is added straight on, and the sum is normalized so diagonal moves are no
        // faster. Example: forward plus jump gives (0, 0.707, 0.707) times the speed.
        double yaw = Math.toRadians(minecraft.player.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 left = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 movement = forward.scale(forwardInput).add(left.scale(leftInput)).add(0.0, verticalInput, 0.0).normalize();
        double speed = minecraft.options.keySprint.isDown() ? FREECAM_SPEED * 2.0 : FREECAM_SPEED;
        freecamPosition = freecamPosition.add(movement.scale(speed));
    }

    private static void disableFreecam(Minecraft minecraft) {
        // The saved camera mode is put back only when freecam was really on, so calling this from
        // setGenjutsu or on a refused request leaves the camera alone.
        if (freecamActive && previousCameraType != null) {
            minecraft.options.setCameraType(previousCameraType);
        }

        freecamActive = false;
        freecamPosition = null;
        freecamPreviousPosition = null;
        previousCameraType = null;
        lastShiftPressTick = Integer.MIN_VALUE;
    }

    // Plays one loop while the local Byakugan is active. The loop also stops itself on its tick.
    private static void updateLoopSound(Minecraft minecraft) {
        if (isLocalByakuganActive() && (loopSound == null || loopSound.isStopped())) {
            loopSound = new ByakuganLoopSound();
            minecraft.getSoundManager().play(loopSound);
        } else if (!isLocalByakuganActive() && loopSound != null) {
            loopSound.stopLoop();
            loopSound = null;
        }
    }

    /**
     * Finds this shader by comparing the loaded post chain's name to its resource location. It is
     * unloaded only when it is the one loaded, so any other post effect is left in place.
     */
    private static void updateShader(Minecraft minecraft) {
        PostChain current = minecraft.gameRenderer.currentEffect();
        boolean byakuganShaderLoaded = current != null && BYAKUGAN_SHADER.toString().equals(current.getName());
        if (isLocalByakuganActive() && !genjutsuActive) {
            if (!byakuganShaderLoaded) {
                minecraft.gameRenderer.loadEffect(BYAKUGAN_SHADER);
            }
        } else if (byakuganShaderLoaded) {
            minecraft.gameRenderer.shutdownEffect();
        }
    }

    /**
     * Lays out three 32-pixel icons with 6-pixel gaps (108 pixels wide), centered and 75 pixels
     * above the bottom but never closer than 4 to the top.
     */
    private static void renderSharinganAbilities(GuiGraphics graphics, ItemStack eyes, Minecraft minecraft) {
        int spacing = 6;
        int totalWidth = 96 + spacing * 2;
        int x = graphics.guiWidth() / 2 - totalWidth / 2;
        int y = Math.max(4, graphics.guiHeight() - 75);
        float genjutsuFraction = minecraft.player.isCreative()
                ? 1.0F
                : SharinganData.getGenjutsuChargeTicks(eyes) / (float) SharinganData.MAX_GENJUTSU_CHARGE_TICKS;
        long remaining = Math.max(0L, SharinganData.getAmaterasuReadyAt(eyes) - minecraft.level.getGameTime());
        // The cooldown fraction counts up to full: with half the Amaterasu cooldown left, the icon
        // is half filled.
        float amaterasuFraction = minecraft.player.isCreative() ? 1.0F : 1.0F - remaining / (float) SharinganData.AMATERASU_COOLDOWN_TICKS;
        long kamuiRemaining = Math.max(0L, SharinganData.getKamuiReadyAt(eyes) - minecraft.level.getGameTime());
        // Kamui shows as ready while the player is inside their own cell, whatever the cooldown.
        float kamuiFraction = minecraft.player.isCreative() || isInOwnKamuiCell(minecraft.player)
                ? 1.0F
                : 1.0F - kamuiRemaining / (float) SharinganData.KAMUI_COOLDOWN_TICKS;

        renderAbilityIcon(graphics, GENJUTSU_INACTIVE, GENJUTSU_ACTIVE, x, y, genjutsuFraction);
        renderAbilityIcon(graphics, AMATERASU_INACTIVE, AMATERASU_ACTIVE, x + ABILITY_ICON_SIZE + spacing, y, amaterasuFraction);
        renderAbilityIcon(graphics, KAMUI_COOLDOWN, KAMUI_ACTIVE, x + (ABILITY_ICON_SIZE + spacing) * 2, y, kamuiFraction);
    }

    private static boolean isLocalKamuiVisualActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && hasKamuiVisual(minecraft.player.getId());
    }

    private static boolean isLocalKamuiChannelActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && KAMUI_CHANNELS.containsKey(minecraft.player.getId());
    }

    /**
     * While the local Kamui visual runs, the intensity goes from 0.08 at the start to 1.0 at full
     * twist. max() keeps any stronger value already set, and the previous-frame value sits 0.06
     * lower so the effect keeps rising between frames.
     */
    private static void updateKamuiPortalEffect(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }

        if (isLocalKamuiVisualActive()) {
            float progress = kamuiTwistProgress(minecraft.player.getId(), minecraft);
            float eased = progress * progress * (3.0F - 2.0F * progress);
            float intensity = 0.08F + eased * 0.92F;
            minecraft.player.oSpinningEffectIntensity = Math.max(minecraft.player.oSpinningEffectIntensity, Math.max(0.0F, intensity - 0.06F));
            minecraft.player.spinningEffectIntensity = Math.max(minecraft.player.spinningEffectIntensity, intensity);
            // While the visual lasts, suppression is refilled to 24 every tick; after it ends,
            // suppression counts down one per tick.
            kamuiPortalOverlaySuppressionTicks = 24;
        } else if (kamuiPortalOverlaySuppressionTicks > 0) {
            kamuiPortalOverlaySuppressionTicks--;
        }
    }

    /**
     * Model states are put back before the map is cleared, so no shared model part stays twisted
     * after the entities are forgotten.
     */
    private static void resetClientLevelState(@Nullable ClientLevel level) {
        knownLevel = level;
        AMATERASU_BURNING_ENTITIES.clear();
        GENJUTSU_TARGETS.clear();
        KAMUI_CHANNELS.clear();
        KAMUI_ARRIVALS.clear();
        KAMUI_POSE_PUSHED.clear();
        KAMUI_MODEL_STATES.values().forEach(HumanoidTwistState::restore);
        KAMUI_MODEL_STATES.clear();
        kamuiPortalOverlaySuppressionTicks = 0;
        EyeVisionRenderer.reset();
    }

    /**
     * The bounds allow 20.75 blocks each way on X and Z, and 21 on Y, measured from the middle of
     * the center block.
     */
    private static boolean isInOwnKamuiCell(Entity entity) {
        if (entity.level().dimension() != KAMUI_DIMENSION) {
            return false;
        }

        BlockPos center = ownKamuiCellCenter(entity);
        return Math.abs(entity.getX() - (center.getX() + 0.5D)) <= KAMUI_CELL_INTERIOR_RADIUS + 0.75D
                && Math.abs(entity.getY() - (center.getY() + 0.5D)) <= KAMUI_CELL_INTERIOR_RADIUS + 1.0D
                && Math.abs(entity.getZ() - (center.getZ() + 0.5D)) <= KAMUI_CELL_INTERIOR_RADIUS + 0.75D;
    }

    // Derives a stable per-entity cell position from the UUID bits
    private static BlockPos ownKamuiCellCenter(Entity entity) {
        // Mixes the two UUID halves with rotations, then keeps 14 bits per axis, giving a cell
        // index from -8192 to 8191. Times the 2048 spacing, that puts centers between -16,777,216
        // and 16,775,168 on each axis.
        long most = entity.getUUID().getMostSignificantBits();
        long least = entity.getUUID().getLeastSignificantBits();
        long mixedX = most ^ Long.rotateLeft(least, 19);
        long mixedZ = least ^ Long.rotateLeft(most, 27);
        int cellX = (int) ((mixedX >>> 16) & 0x3FFF) - 8_192;
        int cellZ = (int) ((mixedZ >>> 16) & 0x3FFF) - 8_192;
        return new BlockPos(cellX * KAMUI_CELL_SPACING, KAMUI_CELL_CENTER_Y, cellZ * KAMUI_CELL_SPACING);
    }

    private static boolean hasKamuiVisual(int entityId) {
        return KAMUI_ARRIVALS.containsKey(entityId) || KAMUI_CHANNELS.containsKey(entityId);
    }

    /**
     * An arrival takes precedence over a channel. An arrival unwinds from 1 to 0 over 30 ticks (15
     * ticks left gives 0.5). A channel winds up from 0 to 1 over 100 ticks (25 ticks left gives
     * 0.75).
     */
    private static float kamuiTwistProgress(int entityId, Minecraft minecraft) {
        Long arrivalEndsAt = KAMUI_ARRIVALS.get(entityId);
        if (arrivalEndsAt != null && minecraft.level != null) {
            float remaining = arrivalEndsAt - minecraft.level.getGameTime();
            return Math.clamp(remaining / KAMUI_ARRIVAL_TICKS, 0.0F, 1.0F);
        }

        Long endsAt = KAMUI_CHANNELS.get(entityId);
        if (endsAt == null || minecraft.level == null) {
            return 0.0F;
        }

        float remaining = endsAt - minecraft.level.getGameTime();
        return Math.clamp(1.0F - remaining / KAMUI_CHANNEL_TICKS, 0.0F, 1.0F);
    }

    /**
     * Any earlier twist is undone first, so the captured state is the pose before twisting.
     * Without this, the += and *= steps in spiralPart would pile up across frames.
     * onRenderLivingPost restores the capture.
     */
    public static void applyKamuiModelTwist(LivingEntity entity, Object model) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !hasKamuiVisual(entity.getId()) || !(model instanceof HumanoidModel<?> humanoid)) {
            return;
        }

        restoreKamuiModelTwist(entity.getId());
        HumanoidTwistState state = HumanoidTwistState.capture(humanoid);
        KAMUI_MODEL_STATES.put(entity.getId(), state);
        float progress = kamuiTwistProgress(entity.getId(), minecraft);
        float eased = progress * progress * (3.0F - 2.0F * progress);
        twistHumanoid(humanoid, eased);
    }

    public static void restoreKamuiModelTwist(int entityId) {
        HumanoidTwistState state = KAMUI_MODEL_STATES.remove(entityId);
        if (state != null) {
            state.restore();
        }
    }

    /**
     * Parts further down wind more turns and squeeze harder, from 0.65 turns for the head to 2.35
     * for the left leg. The left and right limbs get opposite phases.
     */
    private static void twistHumanoid(HumanoidModel<?> model, float progress) {
        float fullTurn = (float) Math.PI * 2.0F;
        spiralPart(model.head, progress, fullTurn * 0.65F, 0.0F, 0.0F, 0.45F);
        spiralPart(model.hat, progress, fullTurn * 0.65F, 0.0F, 0.0F, 0.45F);
        spiralPart(model.body, progress, fullTurn * 1.25F, 0.45F, -2.0F, 0.72F);
        spiralPart(model.rightArm, progress, fullTurn * 1.65F, -0.8F, -3.0F, 0.82F);
        spiralPart(model.leftArm, progress, fullTurn * 1.85F, 0.8F, -3.0F, 0.82F);
        spiralPart(model.rightLeg, progress, fullTurn * 2.15F, -1.4F, -4.0F, 0.9F);
        spiralPart(model.leftLeg, progress, fullTurn * 2.35F, 1.4F, -4.0F, 0.9F);
    }

    /**
     * Turns the part's pivot about the vertical axis by angle and pulls it in by radial. It also
     * moves the pivot's y toward targetY and thins the part. Example at progress 1 with squeeze
     * 0.9: radial 0.1, width scale held at its 0.14 floor, height scale max(0.35, 0.505) = 0.505.
     */
    private static void spiralPart(ModelPart part, float progress, float turn, float phase, float targetY, float squeeze) {
        float angle = turn * progress + phase * progress;
        float cosine = (float) Math.cos(angle);
        float sine = (float) Math.sin(angle);
        float radial = 1.0F - progress * squeeze;
        float originalX = part.x;
        float originalZ = part.z;
        part.x = (originalX * cosine - originalZ * sine) * radial;
        part.z = (originalX * sine + originalZ * cosine) * radial;
        part.y += (targetY - part.y) * progress * squeeze;
        part.yRot += angle * 0.72F;
        part.zRot += angle * 0.58F;
        part.xRot += sine * progress * 0.80F;
        float widthScale = Math.max(0.14F, 1.0F - progress * squeeze);
        part.xScale *= widthScale;
        part.zScale *= widthScale;
        part.yScale *= Math.max(0.35F, 1.0F - progress * squeeze * 0.55F);
    }

    /**
     * Holds the seven parts that twistHumanoid changes, so restore() undoes every change it made.
     */
    private record HumanoidTwistState(ModelPartState[] parts) {
        private static HumanoidTwistState capture(HumanoidModel<?> model) {
            return new HumanoidTwistState(new ModelPartState[] {
                    ModelPartState.capture(model.head),
                    ModelPartState.capture(model.hat),
                    ModelPartState.capture(model.body),
                    ModelPartState.capture(model.rightArm),
                    ModelPartState.capture(model.leftArm),
                    ModelPartState.capture(model.rightLeg),
                    ModelPartState.capture(model.leftLeg)
            });
        }

        private void restore() {
            for (ModelPartState part : parts) {
                part.restore();
            }
        }
    }

    private record ModelPartState(ModelPart part, PartPose pose, float xScale, float yScale, float zScale) {
        private static ModelPartState capture(ModelPart part) {
            // Scales are saved next to storePose's pose, because spiralPart changes xScale, yScale
            // and zScale as well as position and rotation.
            return new ModelPartState(part, part.storePose(), part.xScale, part.yScale, part.zScale);
        }

        private void restore() {
            part.loadPose(pose);
            part.xScale = xScale;
            part.yScale = yScale;
            part.zScale = zScale;
        }
    }

    /**
     * Draws a 40-pixel icon in the top-left corner. In genjutsu mode it bobs up and down by up to
     * 2 pixels, and the glow behind it has an alpha that pulses between 65 and 175.
     */
    private static void renderEquippedEyeStatus(GuiGraphics graphics, ItemStack eyes, Minecraft minecraft) {
        final boolean genjutsuMode;
        ResourceLocation icon;
        if (ByakuganData.isSharingan(eyes)) {
            icon = ByakuganData.isActive(eyes) ? SHARINGAN_EYE_ACTIVE : SHARINGAN_EYE_INACTIVE;
            genjutsuMode = ByakuganData.isActive(eyes) && SharinganData.isGenjutsuActive(eyes);
        } else {
            genjutsuMode = false;
            icon = ByakuganData.isActive(eyes) ? BYAKUGAN_EYE_ACTIVE : BYAKUGAN_EYE_INACTIVE;
        }

        int x = 8;
        int y = 8;
        int size = 40;
        if (genjutsuMode) {
            y += Math.round((float) Math.sin(minecraft.player.tickCount * 0.18F) * 2.0F);
            int alpha = 120 + Math.round((float) Math.sin(minecraft.player.tickCount * 0.22F) * 55.0F);
            int glow = (alpha << 24) | 0xFF2038;
            graphics.fill(x - 3, y + 3, x + size + 3, y + size - 3, glow);
        }

        graphics.blit(icon, x, y, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
    }

    /**
     * Draws the inactive icon, then uses a scissor to draw the active icon over it from the bottom
     * up. A fraction of 0.5 shows the bottom 16 of 32 rows.
     */
    private static void renderAbilityIcon(GuiGraphics graphics, ResourceLocation inactive, ResourceLocation active, int x, int y, float fraction) {
        graphics.blit(inactive, x, y, ABILITY_ICON_SIZE, ABILITY_ICON_SIZE, 0.0F, 0.0F, 128, 128, 128, 128);
        int fillHeight = Math.round(ABILITY_ICON_SIZE * Math.clamp(fraction, 0.0F, 1.0F));
        if (fillHeight <= 0) {
            return;
        }

        graphics.enableScissor(x, y + ABILITY_ICON_SIZE - fillHeight, x + ABILITY_ICON_SIZE, y + ABILITY_ICON_SIZE);
        graphics.blit(active, x, y, ABILITY_ICON_SIZE, ABILITY_ICON_SIZE, 0.0F, 0.0F, 128, 128, 128, 128);
        graphics.disableScissor();
    }

    /**
     * Over the 60 ticks, progress runs from 0 to 1. The active eye fades in by 0.4 and fades out
     * after 0.72, while the inactive eye is gone by about 0.33. Example: with 9 ticks left,
     * progress is 0.85 and the active alpha is about 0.54.
     */
    private static void renderGenjutsuEntry(GuiGraphics graphics) {
        float progress = 1.0F - genjutsuScreenAnimationTicks / (float) GENJUTSU_SCREEN_ANIMATION_TICKS;
        float fadeOut = progress < 0.72F ? 1.0F : 1.0F - ((progress - 0.72F) / 0.28F);
        float activeAlpha = Math.clamp(progress * 2.5F, 0.0F, 1.0F) * fadeOut;
        float inactiveAlpha = Math.clamp(1.0F - progress * 3.0F, 0.0F, 1.0F);

        // The eye takes two-thirds of the smaller screen side, up to 220 pixels, centered on the
        // screen.
        int size = Math.min(220, Math.min(graphics.guiWidth(), graphics.guiHeight()) * 2 / 3);
        int x = graphics.guiWidth() / 2 - size / 2;
        int y = graphics.guiHeight() / 2 - size / 2;

        if (inactiveAlpha > 0.0F) {
            graphics.setColor(1.0F, 1.0F, 1.0F, inactiveAlpha);
            graphics.blit(SHARINGAN_EYE_INACTIVE, x, y, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
        }
        graphics.setColor(1.0F, 1.0F, 1.0F, activeAlpha);
        graphics.blit(SHARINGAN_EYE_ACTIVE, x, y, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
        // Sets the colour back to opaque white, so later GUI drawing is not dimmed.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * labels is indexed by the codes from toGenjutsuKey, and any code outside it shows as "?".
     * Four keys take 4*42 + 3*6 = 186 pixels, centered 58 pixels below the middle of the screen.
     */
    private static void renderGenjutsuChallenge(GuiGraphics graphics, Minecraft minecraft) {
        String[] labels = {"W", "A", "S", "D", "F", "Q", "SHIFT", "SPACE"};
        int keyWidth = 42;
        int keyHeight = 24;
        int spacing = 6;
        int totalWidth = genjutsuChallengeKeys.length * keyWidth + spacing * (genjutsuChallengeKeys.length - 1);
        int startX = graphics.guiWidth() / 2 - totalWidth / 2;
        int y = graphics.guiHeight() / 2 + 58;
        // The round is shown starting from one, out of a fixed 3.
        graphics.drawCenteredString(minecraft.font, Component.translatable(
                "message.garsario_byakugan.genjutsu_escape_prompt",
                genjutsuChallengeRound + 1,
                3
        ), graphics.guiWidth() / 2, y - 20, 0xFFFFFFFF);

        for (int index = 0; index < genjutsuChallengeKeys.length; index++) {
            int x = startX + index * (keyWidth + spacing);
            // Matched keys, the current key and the keys still to come each get their own fill,
            // and the current key also gets its own border.
            int background = index < genjutsuChallengeProgress
                    ? 0xCC2E7D32
                    : index == genjutsuChallengeProgress ? 0xCC9B1C31 : 0xAA151515;
            int border = index == genjutsuChallengeProgress ? 0xFFFF5270 : 0xFFB5B5B5;
            graphics.fill(x, y, x + keyWidth, y + keyHeight, border);
            graphics.fill(x + 2, y + 2, x + keyWidth - 2, y + keyHeight - 2, background);
            int key = genjutsuChallengeKeys[index];
            String label = key >= 0 && key < labels.length ? labels[key] : "?";
            graphics.drawCenteredString(minecraft.font, label, x + keyWidth / 2, y + 8, 0xFFFFFFFF);
        }
    }

    /**
     * Draws the empty bar, then clips the full texture to the filled part of the strip. Half
     * charge gives round(77 * 0.5) = 39 pixels.
     */
    private static void renderCharge(GuiGraphics graphics, int chargeTicks) {
        int x = graphics.guiWidth() / 2 - CHARGE_HUD_WIDTH / 2;
        int y = Math.max(4, graphics.guiHeight() - 63);
        graphics.blit(
                CHARGE_EMPTY,
                x,
                y,
                CHARGE_HUD_WIDTH,
                CHARGE_HUD_HEIGHT,
                CHARGE_SOURCE_X,
                CHARGE_SOURCE_Y,
                CHARGE_SOURCE_WIDTH,
                CHARGE_SOURCE_HEIGHT,
                CHARGE_TEXTURE_WIDTH,
                CHARGE_TEXTURE_HEIGHT
        );

        double fraction = Math.clamp(chargeTicks / (double) ByakuganData.MAX_CHARGE_TICKS, 0.0, 1.0);
        int fillWidth = (int) Math.round(CHARGE_BAR_WIDTH * fraction);
        if (fillWidth <= 0) {
            return;
        }

        graphics.enableScissor(
                x + CHARGE_BAR_X,
                y + CHARGE_BAR_Y,
                x + CHARGE_BAR_X + fillWidth,
                y + CHARGE_BAR_Y + CHARGE_BAR_HEIGHT
        );
        graphics.blit(
                CHARGE_FULL,
                x,
                y,
                CHARGE_HUD_WIDTH,
                CHARGE_HUD_HEIGHT,
                CHARGE_SOURCE_X,
                CHARGE_SOURCE_Y,
                CHARGE_SOURCE_WIDTH,
                CHARGE_SOURCE_HEIGHT,
                CHARGE_TEXTURE_WIDTH,
                CHARGE_TEXTURE_HEIGHT
        );
        graphics.disableScissor();
    }

    private static KeyMapping key(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "category.garsario_byakugan");
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("garsario_byakugan", path);
    }

    /**
     * The numbers are indices into renderGenjutsuChallenge's labels and the codes sent in
     * GenjutsuInputPayload. Both Shift keys map to 6, and any other key gives -1.
     */
    private static int toGenjutsuKey(int glfwKey) {
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_W -> 0;
            case GLFW.GLFW_KEY_A -> 1;
            case GLFW.GLFW_KEY_S -> 2;
            case GLFW.GLFW_KEY_D -> 3;
            case GLFW.GLFW_KEY_F -> 4;
            case GLFW.GLFW_KEY_Q -> 5;
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> 6;
            case GLFW.GLFW_KEY_SPACE -> 7;
            default -> -1;
        };
    }
}
