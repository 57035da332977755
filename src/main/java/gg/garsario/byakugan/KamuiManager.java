/*
 * Runs a timed teleport channel that carries a player, or a living entity the player looks at,
 * into and out of a per-owner cell in a dedicated dimension. start and startControlTeleport check
 * a request and store a KamuiChannel keyed by the caster. Each tick call then holds caster and
 * subject in place and draws a vortex; once CHANNEL_TICKS have passed, it calls complete, which
 * teleports the subject and opens a short KamuiArrival effect. Return points and capture ownership
 * are stored in the entities' persistent NBT, while channels and arrivals live only in two static
 * maps shared by every method. Cells are built on demand around a center derived from the owner's
 * UUID, and clients learn the channel and arrival state through two payloads sent to the subject
 * and its trackers.
 */
package gg.garsario.byakugan;

import gg.garsario.byakugan.net.KamuiArrivalPayload;
import gg.garsario.byakugan.net.KamuiStatePayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Holds only static state and helpers; the private constructor keeps it from being instantiated.
 */
final class KamuiManager {
    /**
     * Dimensions are compared against this key with == throughout this class.
     */
    static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui")
    );

    /**
     * Channel length in game ticks, which is 5 seconds at the normal 20 ticks per second.
     */
    private static final int CHANNEL_TICKS = 100;
    /**
     * Length of the post-teleport arrival effect, 1.5 seconds at 20 ticks per second.
     */
    private static final int ARRIVAL_TICKS = 30;
    /**
     * Half-width of the cell interior, used by clearSpawnSpace and removeLegacySpawnFrame;
     * isInsideOwnerCell uses this value plus a small margin.
     */
    private static final int CELL_INTERIOR_RADIUS = 20;
    /**
     * Cell centers are whole multiples of this distance on X and Z, so different cells sit at
     * least 2048 blocks apart.
     */
    private static final int CELL_SPACING = 2048;
    private static final int CELL_CENTER_Y = 128;
    private static final int SPAWN_PLATFORM_RADIUS = 20;
    private static final int SPAWN_PLATFORM_THICKNESS = 8;
    private static final int TERRAIN_MIN_Y = 16;
    /**
     * Evaluates to 117; with a thickness of 8 the platform fills y 110 to 117, and entities are
     * placed at y 118.
     */
    private static final int SPAWN_PLATFORM_TOP_Y = CELL_CENTER_Y - 11;
    private static final int TERRAIN_CHUNK_RADIUS = 2;
    /**
     * Per-chunk terrain marker height, kept apart from the y 4 cell marker that ensureCell checks
     * in the center column.
     */
    private static final int TERRAIN_MARKER_Y = 2;
    /**
     * Compared with LAYOUT_VERSION_TAG in enforcePlayerBounds; raising it relocates every player
     * in the dimension whose stored version is lower.
     */
    private static final int LAYOUT_VERSION = 3;
    /**
     * Targeting reach in blocks; its square, 1024, stands in for the block distance when the block
     * ray hits nothing.
     */
    private static final double TARGET_RANGE = 32.0D;
    /**
     * Written on a captured subject with the capturing caster's UUID; its presence blocks
     * recapture, redirects cellOwner and enforcePlayerBounds to the captor's cell, and denies
     * control-block use.
     */
    private static final String OWNER_TAG = "garsario_kamui_owner";
    /**
     * ORIGIN tags sit on the caster and record where the caster stood when entering the dimension.
     */
    private static final String ORIGIN_DIMENSION_TAG = "garsario_kamui_origin_dimension";
    private static final String ORIGIN_X_TAG = "garsario_kamui_origin_x";
    private static final String ORIGIN_Y_TAG = "garsario_kamui_origin_y";
    private static final String ORIGIN_Z_TAG = "garsario_kamui_origin_z";
    private static final String ORIGIN_YAW_TAG = "garsario_kamui_origin_yaw";
    private static final String ORIGIN_PITCH_TAG = "garsario_kamui_origin_pitch";
    /**
     * CAPTURE_ORIGIN tags sit on a captured subject but hold the caster's position at capture
     * time.
     */
    private static final String CAPTURE_ORIGIN_DIMENSION_TAG = "garsario_kamui_capture_origin_dimension";
    private static final String CAPTURE_ORIGIN_X_TAG = "garsario_kamui_capture_origin_x";
    private static final String CAPTURE_ORIGIN_Y_TAG = "garsario_kamui_capture_origin_y";
    private static final String CAPTURE_ORIGIN_Z_TAG = "garsario_kamui_capture_origin_z";
    private static final String CAPTURE_ORIGIN_YAW_TAG = "garsario_kamui_capture_origin_yaw";
    private static final String CAPTURE_ORIGIN_PITCH_TAG = "garsario_kamui_capture_origin_pitch";
    private static final String LAYOUT_VERSION_TAG = "garsario_kamui_layout_version";
    /**
     * Near-black dust at scale 2, drawn at the vortex center.
     */
    private static final DustParticleOptions BLACK_CORE = new DustParticleOptions(new Vector3f(0.004F, 0.004F, 0.008F), 2.0F);
    /**
     * Dust that fades from purple to near-black, used for the orbiting inward particles.
     */
    private static final DustColorTransitionOptions VORTEX_DUST = new DustColorTransitionOptions(
            new Vector3f(0.18F, 0.04F, 0.42F), new Vector3f(0.004F, 0.004F, 0.010F), 0.9F);
    /**
     * Entity types in this tag cannot be captured; the two boss tags below are checked the same
     * way in isProtectedTarget.
     */
    private static final TagKey<EntityType<?>> KAMUI_IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("garsario_byakugan", "kamui_immune"));
    private static final TagKey<EntityType<?>> COMMON_BOSSES = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("c", "bosses"));
    private static final TagKey<EntityType<?>> NEOFORGE_BOSSES = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "bosses"));
    /**
     * Keyed by caster UUID, so each caster has at most one channel; lookups by subject scan the
     * values. Held only in memory.
     */
    private static final Map<UUID, KamuiChannel> CHANNELS = new HashMap<>();
    /**
     * Keyed by the arrived entity's UUID; while an entry exists, isChannelSubject treats the
     * entity as busy.
     */
    private static final Map<UUID, KamuiArrival> ARRIVALS = new HashMap<>();

    private KamuiManager() {
    }

    /**
     * Checks in order: genjutsu, whether the caster is busy, cooldown, target choice and
     * protection, then whether the subject is busy. Only after every check passes is a channel
     * stored and announced.
     */
    static void start(ServerPlayer caster, ItemStack eyes) {
        if (GarsarioByakugan.isInPlayerGenjutsu(caster)) {
            caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_blocked_by_genjutsu"), true);
            return;
        }
        // The caster may not start while casting, being moved, or still inside an arrival effect.
        if (CHANNELS.containsKey(caster.getUUID()) || isChannelSubject(caster.getUUID())) {
            caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_already_channeling"), true);
            return;
        }
        boolean inKamui = caster.level().dimension() == DIMENSION;
        // Inside the dimension, a captured player resolves to the captor's cell; anywhere else the
        // caster's own UUID is used.
        UUID cellOwnerId = inKamui ? cellOwner(caster) : caster.getUUID();
        // True only for a cell owner standing in their own cell; this skips the cooldown and later
        // suppresses setting a new one.
        boolean inOwnKamui = inKamui && cellOwnerId.equals(caster.getUUID()) && isInsideOwnerCell(caster, cellOwnerId);
        long gameTime = caster.level().getGameTime();
        long readyAt = SharinganData.getKamuiReadyAt(eyes);
        if (!caster.isCreative() && !inOwnKamui && readyAt > gameTime) {
            // Rounds the remaining ticks up to whole seconds: 25 ticks left gives (25 + 19) / 20 =
            // 2, and 1 tick left gives 1.
            long seconds = Math.max(1L, (readyAt - gameTime + 19L) / 20L);
            caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_recharging", seconds), true);
            return;
        }
        LivingEntity subject;
        KamuiMode mode;
        // Sneaking aims the channel at a looked-at entity; otherwise the caster moves themselves.
        if (caster.isShiftKeyDown()) {
            subject = findLookTarget(caster);
            if (subject == null) {
                caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_no_target"), true);
                return;
            }
            if (inKamui) {
                // Releasing a target from inside the dimension requires both caster and target to
                // be within the cell of the caster's cell owner.
                if (!isInsideOwnerCell(caster, cellOwnerId) || !isInsideOwnerCell(subject, cellOwnerId)) {
                    caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_not_your_target"), true);
                    return;
                }
                mode = KamuiMode.TARGET_EXIT;
            } else {
                // Outside the dimension, bosses, creative or spectator players, strong mobs and
                // entities already tagged as captured are refused.
                if (isProtectedTarget(subject) || subject.getPersistentData().hasUUID(OWNER_TAG)) {
                    caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_target_protected"), true);
                    return;
                }
                mode = KamuiMode.TARGET_ENTER;
            }
        } else {
            subject = caster;
            // The self mode depends only on the dimension, so SELF_EXIT is chosen even outside the
            // caster's own cell.
            mode = inKamui ? KamuiMode.SELF_EXIT : KamuiMode.SELF_ENTER;
        }
        // One entity cannot be the subject of two channels, be moved while its arrival runs, or be
        // the subject while it casts a channel itself.
        if (isChannelSubject(subject.getUUID()) || CHANNELS.containsKey(subject.getUUID())) {
            caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_target_busy"), true);
            return;
        }
        // Both dimensions and positions are captured now; tick cancels the channel if either
        // entity changes dimension and pins both to these positions.
        long endsAt = gameTime + CHANNEL_TICKS;
        KamuiChannel channel = new KamuiChannel(caster.getUUID(), subject.getUUID(), mode,
                caster.level().dimension(), subject.level().dimension(), caster.position(), subject.position(),
                endsAt, cellOwnerId, inOwnKamui, null);
        // Stored before the dismounts and sync, so the caster counts as busy from this point on.
        CHANNELS.put(caster.getUUID(), channel);
        // Both entities dismount so that the anchoring teleports in tick move them directly.
        caster.stopRiding();
        subject.stopRiding();
        syncChannel(subject, true, endsAt);
        subject.level().playSound(null, subject, GarsarioByakugan.KAMUI_TELEPORT_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_started"), true);
    }

    /**
     * Advances every channel by one step, then the arrival effects; channels are removed through
     * the iterator so the map can change during the loop.
     */
    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, KamuiChannel>> iterator = CHANNELS.entrySet().iterator();
        while (iterator.hasNext()) {
            KamuiChannel channel = iterator.next().getValue();
            // The caster is looked up only among online players, so a caster who has left yields
            // null and the channel is cancelled.
            ServerPlayer caster = server.getPlayerList().getPlayer(channel.casterId());
            LivingEntity subject = findLivingEntity(server, channel.subjectId());
            if (!isStillValid(caster, subject, channel)) {
                cancel(iterator, caster, subject, false);
                continue;
            }
            anchorHorizontally(caster, channel.casterAnchor());
            if (subject != caster) {
                anchorHorizontally(subject, channel.subjectAnchor());
            }
            // Fraction of the channel elapsed, clamped to 1: with endsAt 1100 and game time 1050
            // this gives 1 - 50/100 = 0.5.
            float progress = 1.0F - Math.max(0L, channel.endsAt() - caster.level().getGameTime()) / (float) CHANNEL_TICKS;
            spawnVortex(subject, progress);
            // The channel completes on the first tick where game time reaches endsAt.
            if (caster.level().getGameTime() < channel.endsAt()) {
                continue;
            }
            // The end of the channel is announced before complete, while the subject is still at
            // its starting position.
            syncChannel(subject, false, 0L);
            boolean succeeded = complete(server, caster, subject, channel);
            // Cooldown applies only on success, for non-creative casters whose channel did not
            // bypass it, and is written to whatever eyes are equipped at completion.
            if (succeeded && !caster.isCreative() && !channel.cooldownBypassed()) {
                ItemStack eyes = ByakuganCurios.getEquipped(caster);
                if (ByakuganData.isSharingan(eyes)) {
                    SharinganData.setKamuiReadyAt(eyes, caster.level().getGameTime() + SharinganData.KAMUI_COOLDOWN_TICKS);
                }
            }
            if (!succeeded) {
                caster.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_failed"), true);
            }
            // The channel is removed whether or not the teleport succeeded.
            iterator.remove();
        }
        tickArrivals(server);
    }

    /**
     * Cancels the channel in which the damaged entity is caster or subject, with the interrupted
     * message.
     */
    static void interruptForDamage(LivingEntity damaged) {
        Iterator<Map.Entry<UUID, KamuiChannel>> iterator = CHANNELS.entrySet().iterator();
        while (iterator.hasNext()) {
            KamuiChannel channel = iterator.next().getValue();
            // start and startControlTeleport keep any entity in at most one channel, so stopping
            // at the first match is enough.
            if (!channel.casterId().equals(damaged.getUUID()) && !channel.subjectId().equals(damaged.getUUID())) {
                continue;
            }
            // Without a server both lookups are null; cancel still removes the channel but sends
            // no payload or message.
            ServerPlayer caster = damaged.getServer() == null ? null : damaged.getServer().getPlayerList().getPlayer(channel.casterId());
            LivingEntity subject = damaged.getServer() == null ? null : findLivingEntity(damaged.getServer(), channel.subjectId());
            cancel(iterator, caster, subject, true);
            return;
        }
    }

    /**
     * A dying entity loses any channel and arrival effect, and its captured state, so a later
     * capture starts fresh.
     */
    static void handleDeath(LivingEntity entity) {
        interruptForDamage(entity);
        if (ARRIVALS.remove(entity.getUUID()) != null) {
            syncArrival(entity, false, 0L);
        }
        clearCaptureData(entity);
    }

    /**
     * Drops channels and the arrival entry involving this player without sending any payload or
     * message.
     */
    static void removePlayer(UUID playerId) {
        Iterator<Map.Entry<UUID, KamuiChannel>> iterator = CHANNELS.entrySet().iterator();
        while (iterator.hasNext()) {
            KamuiChannel channel = iterator.next().getValue();
            if (channel.casterId().equals(playerId) || channel.subjectId().equals(playerId)) {
                iterator.remove();
            }
        }
        ARRIVALS.remove(playerId);
    }

    /**
     * Only the channel this player casts is removed; the subject's clients are told it ended, and
     * no chat message is shown.
     */
    static void cancelForCaster(ServerPlayer caster) {
        KamuiChannel channel = CHANNELS.remove(caster.getUUID());
        if (channel == null) {
            return;
        }
        LivingEntity subject = findLivingEntity(caster.getServer(), channel.subjectId());
        if (subject != null) {
            syncChannel(subject, false, 0L);
        }
    }

    /**
     * Brings a player who starts tracking the target up to date; a running channel takes
     * precedence over an arrival effect, and only one payload is sent.
     */
    static void syncTracking(ServerPlayer tracker, Entity target) {
        for (KamuiChannel channel : CHANNELS.values()) {
            if (channel.subjectId().equals(target.getUUID())) {
                PacketDistributor.sendToPlayer(tracker, new KamuiStatePayload(target.getId(), true, channel.endsAt()));
                return;
            }
        }
        KamuiArrival arrival = ARRIVALS.get(target.getUUID());
        if (arrival != null) {
            PacketDistributor.sendToPlayer(tracker, new KamuiArrivalPayload(target.getId(), true, arrival.endsAt()));
        }
    }

    /**
     * Applies only inside the dimension: relocates players whose layout is out of date, keeps
     * terrain generated around them, and weakens and slows anyone not wearing Sharingan eyes.
     */
    static void enforcePlayerBounds(ServerPlayer player) {
        if (player.level().dimension() != DIMENSION) {
            return;
        }
        UUID ownerId = player.getPersistentData().hasUUID(OWNER_TAG)
                ? player.getPersistentData().getUUID(OWNER_TAG)
                : player.getUUID();
        // A captured player's cell is the captor's, so relocation lands them on the captor's
        // platform.
        BlockPos center = cellCenter(ownerId);
        // Players whose cell predates the current layout are moved onto the rebuilt spawn platform.
        if (player.getPersistentData().getInt(LAYOUT_VERSION_TAG) < LAYOUT_VERSION) {
            ensureCell(player.serverLevel(), ownerId);
            player.teleportTo(player.serverLevel(), center.getX() + 0.5D, cellSpawnY(center),
                    center.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot());
            // Written after the move, so the relocation happens once per layout version.
            player.getPersistentData().putInt(LAYOUT_VERSION_TAG, LAYOUT_VERSION);
        }
        // Re-check nearby terrain every 10 ticks rather than every tick.
        if (player.tickCount % 10 == 0) {
            ensureTerrainAround(player.serverLevel(), player.blockPosition(), false);
        }
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        if (!ByakuganData.isSharingan(eyes)) {
            // Both effects last 40 ticks and are reapplied on each call, so they persist while the
            // condition holds; MOVEMENT_SLOWDOWN amplifier 1 is level II.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true));
        }
    }

    /**
     * Allows only an uncaptured player in the dimension who is within 8 blocks (64 squared) of the
     * block's center, and the block must be that player's own control block.
     */
    static boolean canUseControl(ServerPlayer player, BlockPos controlPos) {
        if (player.level().dimension() != DIMENSION || player.getPersistentData().hasUUID(OWNER_TAG)
                || player.distanceToSqr(Vec3.atCenterOf(controlPos)) > 64.0D) {
            return false;
        }
        // The expected position is recomputed from the player's UUID, so no stored state links a
        // player to their control block.
        return controlPos.equals(controlBlockPos(player.getUUID()))
                && player.level().getBlockState(controlPos).is(GarsarioByakugan.KAMUI_CONTROL_BLOCK.get());
    }

    /**
     * Checks permission, then finite coordinates, then overworld height and border, then busy
     * state and genjutsu; the channel always ends in the overworld and has no cooldown check.
     */
    static void startControlTeleport(ServerPlayer player, BlockPos controlPos, double x, double y, double z) {
        if (!canUseControl(player, controlPos)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_control_owner_only"), true);
            return;
        }
        // NaN or infinite coordinates from the request are rejected before BlockPos.containing
        // floors them.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_control_invalid_coordinates"), true);
            return;
        }
        ServerLevel overworld = player.getServer().overworld();
        BlockPos destinationPos = BlockPos.containing(x, y, z);
        // Y must lie strictly between the build limits with one block of headroom: with limits -64
        // and 320, y from -63 to 318 is accepted.
        if (destinationPos.getY() <= overworld.getMinBuildHeight()
                || destinationPos.getY() >= overworld.getMaxBuildHeight() - 1
                || !overworld.getWorldBorder().isWithinBounds(destinationPos)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_control_out_of_bounds"), true);
            return;
        }
        if (CHANNELS.containsKey(player.getUUID()) || isChannelSubject(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_already_channeling"), true);
            return;
        }
        if (GarsarioByakugan.isInPlayerGenjutsu(player)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_blocked_by_genjutsu"), true);
            return;
        }
        long endsAt = player.level().getGameTime() + CHANNEL_TICKS;
        // Caster and subject are the same player; cooldownBypassed is true and the unrounded
        // requested coordinates are kept for complete.
        KamuiChannel channel = new KamuiChannel(player.getUUID(), player.getUUID(), KamuiMode.CONTROL_EXIT,
                player.level().dimension(), player.level().dimension(), player.position(), player.position(),
                endsAt, player.getUUID(), true, new Vec3(x, y, z));
        CHANNELS.put(player.getUUID(), channel);
        syncChannel(player, true, endsAt);
        player.level().playSound(null, player, GarsarioByakugan.KAMUI_TELEPORT_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_started"), true);
    }

    /**
     * Performs the teleport for a finished channel and reports success; CONTROL_EXIT goes to the
     * overworld, the two enter modes go into the caster's cell, and the exit modes go to a stored
     * return point.
     */
    private static boolean complete(MinecraftServer server, ServerPlayer caster, LivingEntity subject, KamuiChannel channel) {
        if (channel.mode() == KamuiMode.CONTROL_EXIT) {
            Vec3 requested = channel.requestedDestination();
            if (requested == null) {
                return false;
            }
            ServerLevel overworld = server.overworld();
            // The requested point may be raised by up to 8 blocks, or replaced by the world spawn
            // if no clear spot is found.
            Vec3 destination = findSafeReturn(overworld, subject, requested);
            return teleport(subject, overworld, destination, subject.getYRot(), subject.getXRot()) != null;
        }
        if (channel.mode() == KamuiMode.SELF_ENTER || channel.mode() == KamuiMode.TARGET_ENTER) {
            // Records where the caster stands; in TARGET_ENTER the caster stays behind, so this is
            // also the spot copied into the subject's capture origin.
            saveOrigin(caster);
            ServerLevel kamui = server.getLevel(DIMENSION);
            if (kamui == null) {
                return false;
            }
            // Both enter modes use the caster's own cell, building it the first time.
            ensureCell(kamui, caster.getUUID());
            if (channel.mode() == KamuiMode.TARGET_ENTER) {
                // Capture tags are written before the teleport, because the entity may be replaced
                // by a new instance in the new dimension.
                saveCaptureOrigin(subject, caster);
                subject.getPersistentData().putUUID(OWNER_TAG, caster.getUUID());
            }
            BlockPos center = cellCenter(caster.getUUID());
            Vec3 destination = spreadCellDestination(center, subject.getUUID());
            LivingEntity teleported = teleport(subject, kamui, destination, subject.getYRot(), subject.getXRot());
            // A failed capture teleport removes the tags, so the entity is not left marked as
            // captured.
            if (teleported == null && channel.mode() == KamuiMode.TARGET_ENTER) {
                clearCaptureData(subject);
            }
            if (teleported != null) {
                // Written on the arriving instance so enforcePlayerBounds does not relocate a
                // freshly arrived player.
                teleported.getPersistentData().putInt(LAYOUT_VERSION_TAG, LAYOUT_VERSION);
            }
            return teleported != null;
        }
        // Only SELF_EXIT and TARGET_EXIT reach this point.
        UUID ownerId = channel.cellOwnerId();
        ReturnPoint origin = readOrigin(server, caster, subject, ownerId);
        if (origin == null) {
            return false;
        }
        Vec3 destination = findSafeReturn(origin.level(), subject, origin.position());
        LivingEntity teleported = teleport(subject, origin.level(), destination, origin.yaw(), origin.pitch());
        if (teleported != null) {
            // A successful exit removes owner and capture tags, which also releases a captured
            // player who leaves on their own.
            clearCaptureData(teleported);
        }
        return teleported != null;
    }

    /**
     * Returns the entity instance in the destination level, or null if the teleport failed or the
     * entity cannot be found afterwards.
     */
    private static LivingEntity teleport(LivingEntity entity, ServerLevel level, Vec3 destination, float yaw, float pitch) {
        // Dismount before teleporting.
        entity.stopRiding();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0.0F;
        UUID entityId = entity.getUUID();
        // An empty relative-flag set makes the coordinates absolute.
        if (!entity.teleportTo(level, destination.x, destination.y, destination.z, Set.of(), yaw, pitch)) {
            return null;
        }
        // A cross-dimension teleport can replace the entity with a new instance,
        // so look it up again and apply the remaining effects to that one.
        LivingEntity teleported = findLivingEntity(level.getServer(), entityId);
        if (teleported == null) {
            return null;
        }
        teleported.setDeltaMovement(Vec3.ZERO);
        teleported.fallDistance = 0.0F;
        // The arrival effect is keyed to the post-teleport instance and its new dimension.
        startArrival(teleported);
        return teleported;
    }

    /**
     * Starts the arrival effect: records the entity, tells clients when it ends, and plays the
     * teleport sound quieter and slightly higher than at channel start.
     */
    private static void startArrival(LivingEntity entity) {
        long endsAt = entity.level().getGameTime() + ARRIVAL_TICKS;
        ARRIVALS.put(entity.getUUID(), new KamuiArrival(entity.level().dimension(), entity.position(), endsAt));
        syncArrival(entity, true, endsAt);
        entity.level().playSound(null, entity, GarsarioByakugan.KAMUI_TELEPORT_SOUND.get(), SoundSource.PLAYERS, 0.8F, 1.15F);
    }

    /**
     * Ends each arrival silently if its entity is gone, dead or in another dimension, and
     * otherwise, once its time is up, with a payload to clients.
     */
    private static void tickArrivals(MinecraftServer server) {
        Iterator<Map.Entry<UUID, KamuiArrival>> iterator = ARRIVALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, KamuiArrival> entry = iterator.next();
            KamuiArrival arrival = entry.getValue();
            LivingEntity entity = findLivingEntity(server, entry.getKey());
            if (entity == null || !entity.isAlive() || entity.level().dimension() != arrival.dimension()) {
                iterator.remove();
                continue;
            }
            long gameTime = entity.level().getGameTime();
            if (gameTime >= arrival.endsAt()) {
                syncArrival(entity, false, 0L);
                iterator.remove();
                continue;
            }
            // Falls from 1 to 0 over the effect: with endsAt 1030 and game time 1015, twist is
            // 15/30 = 0.5.
            float twist = Math.max(0L, arrival.endsAt() - gameTime) / (float) ARRIVAL_TICKS;
            spawnFormationVortex(entity, twist);
        }
    }

    /**
     * Overwrites any earlier origin, so only the most recent entry is remembered; the dimension is
     * stored as its resource location string.
     */
    private static void saveOrigin(ServerPlayer caster) {
        CompoundTag data = caster.getPersistentData();
        data.putString(ORIGIN_DIMENSION_TAG, caster.level().dimension().location().toString());
        data.putDouble(ORIGIN_X_TAG, caster.getX());
        data.putDouble(ORIGIN_Y_TAG, caster.getY());
        data.putDouble(ORIGIN_Z_TAG, caster.getZ());
        data.putFloat(ORIGIN_YAW_TAG, caster.getYRot());
        data.putFloat(ORIGIN_PITCH_TAG, caster.getXRot());
    }

    /**
     * Stores the caster's position rather than the subject's, so a released subject returns beside
     * where the caster stood at capture.
     */
    private static void saveCaptureOrigin(LivingEntity subject, ServerPlayer caster) {
        CompoundTag data = subject.getPersistentData();
        data.putString(CAPTURE_ORIGIN_DIMENSION_TAG, caster.level().dimension().location().toString());
        data.putDouble(CAPTURE_ORIGIN_X_TAG, caster.getX());
        data.putDouble(CAPTURE_ORIGIN_Y_TAG, caster.getY());
        data.putDouble(CAPTURE_ORIGIN_Z_TAG, caster.getZ());
        data.putFloat(CAPTURE_ORIGIN_YAW_TAG, caster.getYRot());
        data.putFloat(CAPTURE_ORIGIN_PITCH_TAG, caster.getXRot());
    }

    /**
     * Picks a return point in priority order: the online cell owner's origin, then the subject's
     * capture origin, then the caster's own origin when the caster owns the cell. For example, a
     * cell owner releasing a captured mob returns it to the owner's last entry point, not the
     * mob's capture origin.
     */
    private static ReturnPoint readOrigin(MinecraftServer server, ServerPlayer caster, LivingEntity subject, UUID ownerId) {
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner != null) {
            ReturnPoint ownerOrigin = readReturnPoint(server, owner.getPersistentData(), ORIGIN_DIMENSION_TAG,
                    ORIGIN_X_TAG, ORIGIN_Y_TAG, ORIGIN_Z_TAG, ORIGIN_YAW_TAG, ORIGIN_PITCH_TAG);
            if (ownerOrigin != null) {
                return ownerOrigin;
            }
        }
        ReturnPoint captureOrigin = readReturnPoint(server, subject.getPersistentData(), CAPTURE_ORIGIN_DIMENSION_TAG,
                CAPTURE_ORIGIN_X_TAG, CAPTURE_ORIGIN_Y_TAG, CAPTURE_ORIGIN_Z_TAG,
                CAPTURE_ORIGIN_YAW_TAG, CAPTURE_ORIGIN_PITCH_TAG);
        if (captureOrigin != null) {
            return captureOrigin;
        }
        // A captured player whose owner is offline and who has no capture origin cannot fall back
        // to their own origin.
        if (!ownerId.equals(caster.getUUID())) {
            return null;
        }
        return readReturnPoint(server, caster.getPersistentData(), ORIGIN_DIMENSION_TAG,
                ORIGIN_X_TAG, ORIGIN_Y_TAG, ORIGIN_Z_TAG, ORIGIN_YAW_TAG, ORIGIN_PITCH_TAG);
    }

    /**
     * Returns null when the dimension tag is missing or unparsable; missing coordinate tags read
     * as zero under CompoundTag's defaults.
     */
    private static ReturnPoint readReturnPoint(MinecraftServer server, CompoundTag data,
            String dimensionTag, String xTag, String yTag, String zTag, String yawTag, String pitchTag) {
        if (!data.contains(dimensionTag)) {
            return null;
        }
        ResourceLocation dimensionId = ResourceLocation.tryParse(data.getString(dimensionTag));
        if (dimensionId == null) {
            return null;
        }
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
        // A dimension that no longer exists falls back to the overworld but keeps the stored
        // coordinates.
        if (level == null) {
            level = server.overworld();
        }
        return new ReturnPoint(level, new Vec3(
                data.getDouble(xTag), data.getDouble(yTag), data.getDouble(zTag)),
                data.getFloat(yawTag), data.getFloat(pitchTag));
    }

    /**
     * Removes only capture state; the caster-side ORIGIN tags are left in place.
     */
    private static void clearCaptureData(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.remove(OWNER_TAG);
        data.remove(CAPTURE_ORIGIN_DIMENSION_TAG);
        data.remove(CAPTURE_ORIGIN_X_TAG);
        data.remove(CAPTURE_ORIGIN_Y_TAG);
        data.remove(CAPTURE_ORIGIN_Z_TAG);
        data.remove(CAPTURE_ORIGIN_YAW_TAG);
        data.remove(CAPTURE_ORIGIN_PITCH_TAG);
    }

    /**
     * Tries the preferred point and each of the next 8 blocks above it, 9 candidates in all,
     * moving the entity's current bounding box there; for example, if y 64 and 65 collide and 66
     * is clear, y 66 is returned.
     */
    private static Vec3 findSafeReturn(ServerLevel level, LivingEntity entity, Vec3 preferred) {
        // Collision checks see no blocks in a chunk that is not loaded, so it is loaded first.
        level.getChunkAt(BlockPos.containing(preferred.x, preferred.y, preferred.z));
        AABB box = entity.getBoundingBox();
        for (int y = 0; y <= 8; y++) {
            Vec3 candidate = preferred.add(0.0D, y, 0.0D);
            AABB moved = box.move(candidate.subtract(entity.position()));
            if (level.noCollision(entity, moved)) {
                return candidate;
            }
        }
        // If all 9 candidates collide, the entity goes one block above the bottom center of the
        // world spawn.
        return level.getSharedSpawnPos().getBottomCenter().add(0.0D, 1.0D, 0.0D);
    }

    /**
     * Builds terrain around the owner's cell center and removes the old frame on every call; the
     * platform and control block are built only while the y 4 marker is absent.
     */
    private static void ensureCell(ServerLevel level, UUID ownerId) {
        BlockPos center = cellCenter(ownerId);
        ensureTerrainAround(level, center, true);
        removeLegacySpawnFrame(level, center);
        // Kept off TERRAIN_MARKER_Y, where the terrain pass marks the same column.
        BlockPos marker = new BlockPos(center.getX(), 4, center.getZ());
        if (level.getBlockState(marker).is(GarsarioByakugan.KAMUI_BLOCK.get())) {
            return;
        }
        // Clear the space above the spawn platform, then build the platform and the control block.
        clearSpawnSpace(level, center);
        // A 41 by 41 slab from y 110 to 117; only air is filled, so pillar blocks already there
        // stay.
        fillColumn(level, center.getX() - SPAWN_PLATFORM_RADIUS, center.getX() + SPAWN_PLATFORM_RADIUS,
                center.getZ() - SPAWN_PLATFORM_RADIUS, center.getZ() + SPAWN_PLATFORM_RADIUS,
                SPAWN_PLATFORM_TOP_Y - SPAWN_PLATFORM_THICKNESS + 1, SPAWN_PLATFORM_TOP_Y);
        // The control block sits on the platform at the center column, at the position
        // controlBlockPos computes.
        level.setBlock(controlBlockPos(ownerId), GarsarioByakugan.KAMUI_CONTROL_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        // The marker is placed last, so later calls skip straight past the platform build.
        level.setBlock(marker, GarsarioByakugan.KAMUI_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Covers a 5 by 5 chunk square around the position; floorDiv maps negative coordinates
     * correctly, so x = -1 falls in chunk -1.
     */
    private static void ensureTerrainAround(ServerLevel level, BlockPos position, boolean forceLoad) {
        int centerChunkX = Math.floorDiv(position.getX(), 16);
        int centerChunkZ = Math.floorDiv(position.getZ(), 16);
        for (int offsetX = -TERRAIN_CHUNK_RADIUS; offsetX <= TERRAIN_CHUNK_RADIUS; offsetX++) {
            for (int offsetZ = -TERRAIN_CHUNK_RADIUS; offsetZ <= TERRAIN_CHUNK_RADIUS; offsetZ++) {
                int chunkX = centerChunkX + offsetX;
                int chunkZ = centerChunkZ + offsetZ;
                // Unless forced, only chunks that are already loaded are generated.
                if (forceLoad || level.hasChunk(chunkX, chunkZ)) {
                    generateTerrainChunk(level, chunkX, chunkZ);
                }
            }
        }
    }

    /**
     * Fills one chunk with four pillars, skipping chunks whose corner marker is already present.
     */
    private static void generateTerrainChunk(ServerLevel level, int chunkX, int chunkZ) {
        // The shift gives the chunk's minimum block coordinate: chunk -2 starts at x -32.
        int chunkMinX = chunkX << 4;
        int chunkMinZ = chunkZ << 4;
        BlockPos marker = new BlockPos(chunkMinX, TERRAIN_MARKER_Y, chunkMinZ);
        if (level.getBlockState(marker).is(GarsarioByakugan.KAMUI_BLOCK.get())) {
            return;
        }
        // Mixes both chunk coordinates into a seed, so a chunk gets the same pillars whatever
        // order chunks are generated in.
        long seed = 0x4b414d5549434f4cL
                ^ (chunkX * 0x9E3779B97F4A7C15L)
                ^ Long.rotateLeft(chunkZ * 0xC2B2AE3D27D4EB4FL, 29);
        RandomSource random = RandomSource.create(seed);
        // One randomly sized and jittered pillar per cell of a 7-block grid,
        // seeded per chunk so the layout is deterministic.
        for (int gridX = 2; gridX < 16; gridX += 7) {
            for (int gridZ = 2; gridZ < 16; gridZ += 7) {
                int widthX = 2 + random.nextInt(4);
                int widthZ = 2 + random.nextInt(4);
                int columnX = chunkMinX + gridX + random.nextInt(3) - 1;
                int columnZ = chunkMinZ + gridZ + random.nextInt(3) - 1;
                // Pillar tops vary between y 76 and 142.
                int topY = 76 + random.nextInt(67);
                // Each pillar rises from TERRAIN_MIN_Y to its top and fills only air.
                fillColumn(level, columnX, columnX + widthX - 1,
                        columnZ, columnZ + widthZ - 1, TERRAIN_MIN_Y, topY);
            }
        }
        // Marks this chunk as generated.
        level.setBlock(marker, GarsarioByakugan.KAMUI_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Removes terrain and control blocks in the 41 by 41 area from y 118 to 148, so pillars that
     * rise through the platform do not block the spawn space.
     */
    private static void clearSpawnSpace(ServerLevel level, BlockPos center) {
        for (int x = -CELL_INTERIOR_RADIUS; x <= CELL_INTERIOR_RADIUS; x++) {
            for (int z = -CELL_INTERIOR_RADIUS; z <= CELL_INTERIOR_RADIUS; z++) {
                for (int y = SPAWN_PLATFORM_TOP_Y + 1; y <= CELL_CENTER_Y + CELL_INTERIOR_RADIUS; y++) {
                    BlockPos pos = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    if (level.getBlockState(pos).is(GarsarioByakugan.KAMUI_BLOCK.get())
                            || level.getBlockState(pos).is(GarsarioByakugan.KAMUI_CONTROL_BLOCK.get())) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Clears Kamui blocks along the 12 edges of the cube of radius 20 around the cell center, from
     * y 108 to 148; each step of the loop visits one block on every edge.
     */
    private static void removeLegacySpawnFrame(ServerLevel level, BlockPos center) {
        int r = CELL_INTERIOR_RADIUS;
        int minY = center.getY() - r;
        int maxY = center.getY() + r;
        for (int offset = -r; offset <= r; offset++) {
            removeKamuiBlock(level, center.getX() + offset, minY, center.getZ() - r);
            removeKamuiBlock(level, center.getX() + offset, minY, center.getZ() + r);
            removeKamuiBlock(level, center.getX() - r, minY, center.getZ() + offset);
            removeKamuiBlock(level, center.getX() + r, minY, center.getZ() + offset);
            removeKamuiBlock(level, center.getX() + offset, maxY, center.getZ() - r);
            removeKamuiBlock(level, center.getX() + offset, maxY, center.getZ() + r);
            removeKamuiBlock(level, center.getX() - r, maxY, center.getZ() + offset);
            removeKamuiBlock(level, center.getX() + r, maxY, center.getZ() + offset);
            removeKamuiBlock(level, center.getX() - r, center.getY() + offset, center.getZ() - r);
            removeKamuiBlock(level, center.getX() - r, center.getY() + offset, center.getZ() + r);
            removeKamuiBlock(level, center.getX() + r, center.getY() + offset, center.getZ() - r);
            removeKamuiBlock(level, center.getX() + r, center.getY() + offset, center.getZ() + r);
        }
    }

    /**
     * Touches only plain Kamui blocks; control blocks and other blocks are left as they are.
     */
    private static void removeKamuiBlock(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (level.getBlockState(pos).is(GarsarioByakugan.KAMUI_BLOCK.get())) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Bounds are inclusive on every axis, and only air is replaced, so existing blocks are never
     * overwritten.
     */
    private static void fillColumn(ServerLevel level, int minX, int maxX, int minZ, int maxZ, int minY, int maxY) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, GarsarioByakugan.KAMUI_BLOCK.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Mixes both halves of the UUID, keeps 14 bits per axis and recenters them to -8192..8191; for
     * example, a 14-bit value of 8200 gives cellX 8, which is x 16384. Two owners share a cell
     * only if both values match.
     */
    private static BlockPos cellCenter(UUID ownerId) {
        long mixedX = ownerId.getMostSignificantBits() ^ Long.rotateLeft(ownerId.getLeastSignificantBits(), 19);
        long mixedZ = ownerId.getLeastSignificantBits() ^ Long.rotateLeft(ownerId.getMostSignificantBits(), 27);
        int cellX = (int) ((mixedX >>> 16) & 0x3FFFL) - 8192;
        int cellZ = (int) ((mixedZ >>> 16) & 0x3FFFL) - 8192;
        return new BlockPos(cellX * CELL_SPACING, CELL_CENTER_Y, cellZ * CELL_SPACING);
    }

    /**
     * Spreads arrivals over a 9 by 9 area of the platform by UUID hash; floorMod keeps negative
     * hashes in 0..8.
     */
    private static Vec3 spreadCellDestination(BlockPos center, UUID entityId) {
        int offsetX = Math.floorMod(entityId.hashCode(), 9) - 4;
        int offsetZ = Math.floorMod(Integer.rotateLeft(entityId.hashCode(), 13), 9) - 4;
        // Offsets within the 3 by 3 square around the control block are pushed to X +3, so a hash
        // giving (0, 1) lands at (3, 1).
        if (Math.abs(offsetX) <= 1 && Math.abs(offsetZ) <= 1) {
            offsetX = 3;
        }
        return new Vec3(center.getX() + offsetX + 0.5D, cellSpawnY(center), center.getZ() + offsetZ + 0.5D);
    }

    /**
     * Always the block just above the platform top, whatever the center.
     */
    private static double cellSpawnY(BlockPos center) {
        return SPAWN_PLATFORM_TOP_Y + 1.0D;
    }

    private static BlockPos controlBlockPos(UUID ownerId) {
        BlockPos center = cellCenter(ownerId);
        return new BlockPos(center.getX(), SPAWN_PLATFORM_TOP_Y + 1, center.getZ());
    }

    /**
     * Casts a 32-block ray from the eyes, then keeps the first living entity along it only if it
     * is no farther than the first solid block, so walls block targeting.
     */
    private static LivingEntity findLookTarget(ServerPlayer caster) {
        ServerLevel level = caster.serverLevel();
        Vec3 start = caster.getEyePosition();
        Vec3 end = start.add(caster.getViewVector(1.0F).scale(TARGET_RANGE));
        // Only collision shapes count and fluids are ignored, so the ray passes through water and
        // non-colliding plants.
        BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        double blockDistance = blockHit.getType() == HitResult.Type.MISS
                ? TARGET_RANGE * TARGET_RANGE : start.distanceToSqr(blockHit.getLocation());
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, caster, start, end,
                caster.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D), entity -> {
                    LivingEntity target = resolveLiving(entity);
                    return target != null && target != caster && target.isAlive() && !target.isSpectator();
                });
        // Both distances are squared, so they compare directly.
        if (hit == null || start.distanceToSqr(hit.getLocation()) > blockDistance) {
            return null;
        }
        return resolveLiving(hit.getEntity());
    }

    /**
     * Maps a multipart piece to its living parent, so hitting a part targets the whole entity.
     */
    private static LivingEntity resolveLiving(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living;
        }
        if (entity instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * Protects creative and spectator players, the two vanilla bosses, tagged types, and any mob
     * with at least 200 max health; a mob with 199.5 max health is not protected.
     */
    private static boolean isProtectedTarget(LivingEntity target) {
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return true;
        }
        return target instanceof EnderDragon
                || target instanceof WitherBoss
                || target.getType().is(KAMUI_IMMUNE)
                || target.getType().is(COMMON_BOSSES)
                || target.getType().is(NEOFORGE_BOSSES)
                || (target instanceof Mob && target.getMaxHealth() >= 200.0F);
    }

    private static UUID cellOwner(Entity entity) {
        return entity.getPersistentData().hasUUID(OWNER_TAG)
                ? entity.getPersistentData().getUUID(OWNER_TAG) : entity.getUUID();
    }

    /**
     * The box is centered on the middle of the center block: X and Z within 20.75 of it, and Y
     * within 21 of 128.5, so y 107.5 to 149.5.
     */
    private static boolean isInsideOwnerCell(Entity entity, UUID ownerId) {
        BlockPos center = cellCenter(ownerId);
        // Cell interior radius plus a small margin for entity bounding boxes.
        return Math.abs(entity.getX() - (center.getX() + 0.5D)) <= 20.75D
                && Math.abs(entity.getY() - (center.getY() + 0.5D)) <= 21.0D
                && Math.abs(entity.getZ() - (center.getZ() + 0.5D)) <= 20.75D;
    }

    /**
     * Arriving entities also count as busy; channel subjects are found by a linear scan.
     */
    private static boolean isChannelSubject(UUID entityId) {
        if (ARRIVALS.containsKey(entityId)) {
            return true;
        }
        for (KamuiChannel channel : CHANNELS.values()) {
            if (channel.subjectId().equals(entityId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A channel fails if either entity is gone, dead or has changed dimension; CONTROL_EXIT then
     * re-checks ownership and cell position each tick, while the other modes require active
     * Sharingan eyes and no genjutsu.
     */
    private static boolean isStillValid(ServerPlayer caster, LivingEntity subject, KamuiChannel channel) {
        if (caster == null || subject == null || !caster.isAlive() || !subject.isAlive()
                || caster.level().dimension() != channel.casterDimension()
                || subject.level().dimension() != channel.subjectDimension()) {
            return false;
        }
        if (channel.mode() == KamuiMode.CONTROL_EXIT) {
            return caster == subject
                    && caster.level().dimension() == DIMENSION
                    && !caster.getPersistentData().hasUUID(OWNER_TAG)
                    && channel.cellOwnerId().equals(caster.getUUID())
                    && isInsideOwnerCell(caster, caster.getUUID())
                    && !GarsarioByakugan.isInPlayerGenjutsu(caster);
        }
        ItemStack eyes = ByakuganCurios.getEquipped(caster);
        return ByakuganData.isSharingan(eyes) && ByakuganData.isActive(eyes)
                && !GarsarioByakugan.isInPlayerGenjutsu(caster);
    }

    /**
     * Pins X and Z to the anchor with a tolerance of 0.01 blocks while keeping Y and vertical
     * velocity, so the entity can still fall or rise while it channels.
     */
    private static void anchorHorizontally(LivingEntity entity, Vec3 anchor) {
        double dx = entity.getX() - anchor.x;
        double dz = entity.getZ() - anchor.z;
        if (dx * dx + dz * dz > 1.0E-4D) {
            entity.teleportTo(anchor.x, entity.getY(), anchor.z);
        }
        entity.setDeltaMovement(0.0D, entity.getDeltaMovement().y, 0.0D);
    }

    /**
     * Centers the effect 0.16 blocks in front of the eyes, with a core every tick and orbiting
     * particles that close in as progress rises.
     */
    private static void spawnVortex(LivingEntity entity, float progress) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 focalPoint = entity.getEyePosition().add(entity.getViewVector(1.0F).scale(0.16D));
        spawnBlackCore(level, focalPoint, progress);
        spawnSparseInwardParticles(level, entity, focalPoint, progress, 1.0D);
    }

    private static void spawnFormationVortex(LivingEntity entity, float twist) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Same vortex as the channel, rotating the other way as the arrival effect runs out.
        float formation = 1.0F - twist;
        Vec3 focalPoint = entity.getEyePosition().add(entity.getViewVector(1.0F).scale(0.16D));
        // The intensity passed to the core is held at no less than 0.25.
        spawnBlackCore(level, focalPoint, Math.max(0.25F, twist));
        spawnSparseInwardParticles(level, entity, focalPoint, formation, -1.0D);
    }

    /**
     * Runs on every third game tick: three particles 120 degrees apart orbit at 0.24 radians per
     * tick times direction and drift toward the focal point. At intensity 0.5, the radius is 0.72
     * + 0.19 = 0.91 and the speed is 0.13.
     */
    private static void spawnSparseInwardParticles(ServerLevel level, LivingEntity entity,
            Vec3 focalPoint, float intensity, double direction) {
        if (Math.floorMod(level.getGameTime(), 3L) != 0L) {
            return;
        }
        double baseAngle = direction * level.getGameTime() * 0.24D;
        for (int index = 0; index < 3; index++) {
            double angle = baseAngle + index * Math.PI * 2.0D / 3.0D;
            double radius = 0.72D + intensity * 0.38D;
            // The three particles sit at -0.28, 0 and +0.28 of the entity's height around the
            // focal point.
            double vertical = (index - 1) * entity.getBbHeight() * 0.28D;
            Vec3 particle = focalPoint.add(Math.cos(angle) * radius, vertical, Math.sin(angle) * radius);
            Vec3 pull = focalPoint.subtract(particle);
            if (pull.lengthSqr() < 1.0E-6D) {
                continue;
            }
            // With a count of zero the offset arguments are used as the particle's velocity.
            Vec3 velocity = pull.normalize().scale(0.11D + intensity * 0.04D);
            level.sendParticles(VORTEX_DUST, particle.x, particle.y, particle.z, 0,
                    velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    /**
     * Sends two near-stationary dust particles each call; the speed argument is 0.
     */
    private static void spawnBlackCore(ServerLevel level, Vec3 focalPoint, float intensity) {
        // A small dark core, with an ink puff every 10 ticks.
        level.sendParticles(BLACK_CORE, focalPoint.x, focalPoint.y, focalPoint.z, 2, 0.01D, 0.01D, 0.01D, 0.0D);
        if (Math.floorMod(level.getGameTime(), 10L) == 0L) {
            level.sendParticles(ParticleTypes.SQUID_INK, focalPoint.x, focalPoint.y, focalPoint.z, 1,
                    0.015D, 0.015D, 0.015D, 0.0D);
        }
    }

    /**
     * Reaches every player tracking the subject and the subject itself if it is a player.
     */
    private static void syncChannel(LivingEntity subject, boolean active, long endsAt) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, new KamuiStatePayload(subject.getId(), active, endsAt));
    }

    private static void syncArrival(LivingEntity subject, boolean active, long endsAt) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(subject, new KamuiArrivalPayload(subject.getId(), active, endsAt));
    }

    /**
     * Removes the channel through the caller's iterator; damaged chooses between the interrupted
     * and failed messages.
     */
    private static void cancel(Iterator<Map.Entry<UUID, KamuiChannel>> iterator, ServerPlayer caster, LivingEntity subject, boolean damaged) {
        if (subject != null) {
            syncChannel(subject, false, 0L);
        }
        if (caster != null) {
            caster.displayClientMessage(Component.translatable(damaged
                    ? "message.garsario_byakugan.kamui_interrupted" : "message.garsario_byakugan.kamui_failed"), true);
        }
        iterator.remove();
    }

    /**
     * Checks online players first, then searches every level; an entity that is found but not
     * living is skipped.
     */
    private static LivingEntity findLivingEntity(MinecraftServer server, UUID id) {
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * SELF and TARGET modes come from start, and CONTROL_EXIT only from startControlTeleport.
     */
    private enum KamuiMode {
        SELF_ENTER,
        SELF_EXIT,
        TARGET_ENTER,
        TARGET_EXIT,
        CONTROL_EXIT
    }

    /**
     * Snapshot taken when a channel starts; the dimensions and anchors drive the validity checks
     * and anchoring in tick, and requestedDestination is set only for CONTROL_EXIT.
     */
    private record KamuiChannel(
            UUID casterId,
            UUID subjectId,
            KamuiMode mode,
            ResourceKey<Level> casterDimension,
            ResourceKey<Level> subjectDimension,
            Vec3 casterAnchor,
            Vec3 subjectAnchor,
            long endsAt,
            UUID cellOwnerId,
            boolean cooldownBypassed,
            Vec3 requestedDestination
    ) {
    }

    /**
     * One arrival effect, tied to the dimension the entity arrived in and ending at endsAt.
     */
    private record KamuiArrival(ResourceKey<Level> dimension, Vec3 anchor, long endsAt) {
    }

    /**
     * A resolved destination level and pose for an exit teleport.
     */
    private record ReturnPoint(ServerLevel level, Vec3 position, float yaw, float pitch) {
    }
}
