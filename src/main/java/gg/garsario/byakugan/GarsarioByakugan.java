/*
 * Runs two kinds of equippable eyes on the server. It registers the items, the fire and Kamui
 * blocks, the fire block entity and the sounds, then drives each ability from player ticks, server
 * ticks and game events. Byakugan use drains a charge value and food, grants night vision and
 * haste, and can pin the body to a freecam anchor; Sharingan use drains food and powers genjutsu
 * scans, the Amaterasu ray, Kamui hand-off and a random dodge. Running effects live in static
 * UUID-keyed maps that the tick handlers advance and prune. Persistent NBT tags on players and
 * mobs mirror genjutsu, frozen-AI and burning state, so login or entity loading can rebuild those
 * maps, and clients learn of each state change through custom payloads.
 */
package gg.garsario.byakugan;

import com.mojang.logging.LogUtils;

import gg.garsario.byakugan.net.AmaterasuEntityStatePayload;
import gg.garsario.byakugan.net.ExtinguishAmaterasuPayload;
import gg.garsario.byakugan.net.FreecamStatePayload;
import gg.garsario.byakugan.net.GenjutsuChallengePayload;
import gg.garsario.byakugan.net.GenjutsuStatePayload;
import gg.garsario.byakugan.net.GenjutsuTargetPayload;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Constructed by NeoForge for the mod id. Every ability map below is static, so its state is
 * shared by all players and levels for the life of the process and is empty after a restart until
 * the NBT tags let handlers rebuild it.
 */
@Mod(GarsarioByakugan.MOD_ID)
public final class GarsarioByakugan {
    public static final String MOD_ID = "garsario_byakugan";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Ticks between one-point food drains while the eyes are active. At 20 ticks per second, 80
     * ticks drains one food point every 4 seconds for a Byakugan, 160 ticks every 8 seconds for a
     * Sharingan, and 40 ticks every 2 seconds while a freecam anchor is set.
     */
    private static final int HUNGER_INTERVAL_TICKS = 80;
    private static final int SHARINGAN_HUNGER_INTERVAL_TICKS = 160;
    private static final int FREECAM_HUNGER_INTERVAL_TICKS = 40;
    /**
     * Charge is counted in ticks but updated in batches: on every fifth tick, 5 is subtracted
     * while a Byakugan is active or added while it recharges, so the net rate is one charge tick
     * per game tick.
     */
    private static final int CHARGE_UPDATE_INTERVAL_TICKS = 5;
    /**
     * Ambient loop sound for an active Byakugan, replayed once per 200 ticks (10 seconds).
     */
    private static final int BYAKUGAN_LOOP_INTERVAL_TICKS = 200;
    /**
     * A mob caught by genjutsu stays frozen for 600 ticks (30 seconds) from the first scan that
     * catches it.
     */
    private static final int MOB_GENJUTSU_DURATION_TICKS = 600;
    /**
     * Inputs for a fresh challenge are ignored for 60 ticks after it is created, through
     * challengeReadyAt, while the client plays the screen animation.
     */
    private static final int GENJUTSU_SCREEN_ANIMATION_TICKS = 60;
    /**
     * Each round asks for 5 distinct keys drawn from 8 variants, over 3 rounds. The shuffle in
     * createUniqueGenjutsuCombination needs the variant count to be at least the round size, and
     * sendGenjutsuChallenge reads exactly five keys.
     */
    private static final int GENJUTSU_CHALLENGE_SIZE = 5;
    private static final int GENJUTSU_CHALLENGE_ROUNDS = 3;
    private static final int GENJUTSU_KEY_VARIANTS = 8;
    /**
     * Sharingan holders in genjutsu mode scan for targets once per 5 ticks rather than every tick.
     */
    private static final int GENJUTSU_SCAN_INTERVAL_TICKS = 5;
    /**
     * After escaping a genjutsu by solving it, a player cannot be caught again for 40 ticks.
     */
    private static final int GENJUTSU_REENTRY_COOLDOWN_TICKS = 40;
    /**
     * Squared range (16 × 16 = 256) lets the scan compare squared distances without a square root.
     */
    private static final double GENJUTSU_RANGE = 16.0D;
    private static final double GENJUTSU_RANGE_SQUARED = GENJUTSU_RANGE * GENJUTSU_RANGE;
    /**
     * Cosine threshold for the dot product between a target's look vector and the direction to the
     * caster's eyes; 0.985 is about cos 10°, so the target must look within roughly 10 degrees of
     * the caster's eyes.
     */
    private static final double GENJUTSU_LOOK_ALIGNMENT = 0.985D;
    /**
     * An Amaterasu cast waits 30 ticks, then fires a ray on each server tick for the following 200
     * ticks; a block hit by the ray is destroyed 100 ticks after its first hit.
     */
    private static final int AMATERASU_WINDUP_TICKS = 30;
    private static final int AMATERASU_AIM_DURATION_TICKS = 200;
    private static final int AMATERASU_BLOCK_BURN_TICKS = 100;
    /**
     * Burning entities replay the burning sound once per 310 ticks.
     */
    private static final int AMATERASU_BURN_SOUND_INTERVAL_TICKS = 310;
    /**
     * Maximum Amaterasu ray length in blocks; its square, 4096, stands in for the block distance
     * when the block clip misses.
     */
    private static final double AMATERASU_RANGE = 64.0D;
    /**
     * Keys in entity persistent data. Because that data is saved with the entity, these tags
     * outlive the in-memory maps and let login and entity-join handlers restore burning state,
     * player genjutsu and a mob's prior AI flag.
     */
    private static final String AMATERASU_BURNING_TAG = "garsario_amaterasu_burning";
    private static final String AMATERASU_OWNER_TAG = "garsario_amaterasu_owner";
    /**
     * Game time of the owner's last Amaterasu clear, compared with a fire's creation time when
     * that fire is tracked.
     */
    private static final String AMATERASU_LAST_CLEAR_TAG = "garsario_amaterasu_last_clear";
    private static final String PLAYER_GENJUTSU_ACTIVE_TAG = "garsario_player_genjutsu_active";
    private static final String PLAYER_GENJUTSU_OWNER_TAG = "garsario_player_genjutsu_owner";
    /**
     * Holds a mob's NoAi value from before it was frozen, so the flag can be put back even if the
     * mob was unloaded while frozen.
     */
    private static final String MOB_GENJUTSU_WAS_NO_AI_TAG = "garsario_mob_genjutsu_was_no_ai";
    /**
     * Freecam anchor per player: the dimension and position where the body is held while the
     * client views from elsewhere.
     */
    private static final Map<UUID, FreecamAnchor> FREECAM_ANCHORS = new HashMap<>();
    /**
     * Live genjutsu challenge per caught player, keyed by the target's UUID; the owner UUID inside
     * names the Sharingan user.
     */
    private static final Map<UUID, GenjutsuState> GENJUTSU_STATES = new HashMap<>();
    /**
     * Game time until which a player is skipped by genjutsu scans; written when a genjutsu is
     * survived and removed on logout.
     */
    private static final Map<UUID, Long> GENJUTSU_COOLDOWNS = new HashMap<>();
    /**
     * Frozen mobs keyed by mob UUID.
     */
    private static final Map<UUID, MobGenjutsuState> MOB_GENJUTSU_STATES = new HashMap<>();
    /**
     * Amaterasu casts in wind-up or firing, keyed by caster.
     */
    private static final Map<UUID, PendingAmaterasu> PENDING_AMATERASU = new HashMap<>();
    /**
     * Entities under Amaterasu burn, keyed by entity UUID, with the next sound and boss-damage
     * times.
     */
    private static final Map<UUID, AmaterasuBurnState> AMATERASU_BURNING = new HashMap<>();
    /**
     * Blocks hit by the ray, mapped to the game time at which they are destroyed. The owner is
     * part of the key, so two owners hitting the same block create two entries.
     */
    private static final Map<BurningBlock, Long> AMATERASU_BURNING_BLOCKS = new HashMap<>();
    /**
     * Positions of placed fire blocks per owner, filled by trackAmaterasuFire and emptied by
     * untrackAmaterasuFire, so a clear can find fires without scanning the world.
     */
    private static final Map<UUID, Set<OwnedAmaterasuFire>> AMATERASU_OWNER_FIRES = new HashMap<>();

    /**
     * Deferred registers hold the entries declared below until the constructor attaches them to
     * the mod bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);

    public static final DeferredItem<ByakuganItem> BYAKUGAN = ITEMS.register(
            "byakugan",
            () -> new ByakuganItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );
    public static final DeferredItem<SharinganItem> SHARINGAN = ITEMS.register(
            "sharingan",
            () -> new SharinganItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );
    /**
     * Strength -1 makes the fire unbreakable by mining and the huge resistance makes it
     * blast-proof. It has no collision and gives light level 10, and PushReaction.BLOCK stops
     * pistons from moving it, so the owner's extinguish request is the way to remove it by hand.
     */
    public static final DeferredBlock<AmaterasuFireBlock> AMATERASU_FIRE = BLOCKS.register(
            "amaterasu_fire",
            () -> new AmaterasuFireBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .noCollission()
                    .noOcclusion()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(state -> 10)
                    .sound(SoundType.WOOL)
                    .pushReaction(PushReaction.BLOCK))
    );
    /**
     * Unbreakable, blast-proof dark block that pistons cannot move.
     */
    public static final DeferredBlock<Block> KAMUI_BLOCK = BLOCKS.register(
            "kamui_block",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE)
                    .pushReaction(PushReaction.BLOCK))
    );
    /**
     * Same as the Kamui block but with a control block class and light level 5.
     */
    public static final DeferredBlock<KamuiControlBlock> KAMUI_CONTROL_BLOCK = BLOCKS.register(
            "kamui_control_block",
            () -> new KamuiControlBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> 5)
                    .pushReaction(PushReaction.BLOCK))
    );
    /**
     * Block entity type bound to the fire block; it stores the owner used by setOwner, isOwner and
     * the tracking methods.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AmaterasuFireBlockEntity>>
            AMATERASU_FIRE_BLOCK_ENTITY = BLOCK_ENTITIES.register("amaterasu_fire", () ->
            BlockEntityType.Builder.of(AmaterasuFireBlockEntity::new, AMATERASU_FIRE.get()).build(null));

    /**
     * Sounds are registered with a fixed audible range in blocks, set per sound through
     * registerSound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACTIVATE_SOUND =
            registerSound("byakugan_activate", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> LOOP_SOUND =
            registerSound("byakugan_loop", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> DEACTIVATE_SOUND =
            registerSound("byakugan_deactivate", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> SHARINGAN_ACTIVATE_SOUND =
            registerSound("sharingan_activate", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> SHARINGAN_DEACTIVATE_SOUND =
            registerSound("sharingan_deactivate", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> GENJUTSU_ENTER_SOUND =
            registerSound("genjutsu_enter", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> GENJUTSU_EXIT_SOUND =
            registerSound("genjutsu_exit", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> SHARINGAN_DODGE_SOUND =
            registerSound("sharingan_dodge", 24.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> AMATERASU_ACTIVATE_SOUND =
            registerSound("amaterasu_activate", 40.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> AMATERASU_SHOT_SOUND =
            registerSound("amaterasu_shot", 48.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> AMATERASU_BURNING_SOUND =
            registerSound("amaterasu_burning", 32.0F);
    public static final DeferredHolder<SoundEvent, SoundEvent> KAMUI_TELEPORT_SOUND =
            registerSound("kamui_teleport", 48.0F);

    /**
     * Content registers, networking setup and the creative tab hook go on the mod bus; gameplay
     * listeners go on the NeoForge game bus.
     */
    public GarsarioByakugan(IEventBus modBus) {
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        modBus.addListener(GarsarioByakuganNetworking::register);
        modBus.addListener(this::addCreative);

        NeoForge.EVENT_BUS.addListener(this::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(this::onStartTracking);
        NeoForge.EVENT_BUS.addListener(this::onStopTracking);
        NeoForge.EVENT_BUS.addListener(this::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(this::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(this::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(this::onRightClickBlock);
        LOGGER.info("Naruto - Eyes started.");
    }

    /**
     * Flips the active state of the equipped eyes. Turning a Byakugan on outside creative needs
     * charge above zero, and turning either kind on outside creative needs food above zero; a
     * refused toggle changes nothing. For example, a survival Byakugan with charge 0 shows the
     * no-charge message and stays off.
     */
    public static void toggle(ServerPlayer player) {
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        if (!ByakuganData.isEyes(eyes)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.not_equipped"), true);
            return;
        }
        boolean byakugan = ByakuganData.isByakugan(eyes);
        // This holds the requested new state, the opposite of the current one.
        boolean active = !ByakuganData.isActive(eyes);
        if (!player.isCreative() && byakugan && active && ByakuganData.getChargeTicks(eyes) <= 0) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.no_charge"), true);
            return;
        }
        if (!player.isCreative() && active && player.getFoodData().getFoodLevel() <= 0) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.no_hunger"), true);
            return;
        }
        ByakuganData.setActive(eyes, active);
        // Freecam exists only for an active Byakugan, so switching off or toggling a Sharingan
        // clears any leftover anchor.
        if (!active || !byakugan) {
            stopFreecam(player, false);
        }
        // Turning a Sharingan off also turns genjutsu mode off and cancels a pending Amaterasu and
        // any Kamui cast.
        if (!active && ByakuganData.isSharingan(eyes)) {
            SharinganData.setGenjutsuActive(eyes, false);
            stopSharinganAbilities(player);
        }
        SoundEvent sound = byakugan
                ? (active ? ACTIVATE_SOUND.get() : DEACTIVATE_SOUND.get())
                : (active ? SHARINGAN_ACTIVATE_SOUND.get() : SHARINGAN_DEACTIVATE_SOUND.get());
        player.level().playSound(null, player, sound, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.displayClientMessage(Component.translatable(byakugan
                ? (active ? "message.garsario_byakugan.activated" : "message.garsario_byakugan.deactivated")
                : (active ? "message.garsario_byakugan.sharingan_activated" : "message.garsario_byakugan.sharingan_deactivated")), true);
    }

    /**
     * Dispatches a Sharingan ability by number: 1 toggles genjutsu mode, 2 casts or clears
     * Amaterasu, 3 starts Kamui; other numbers do nothing. All three need an active Sharingan.
     */
    public static void useAbility(ServerPlayer player, int ability) {
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        if (!ByakuganData.isSharingan(eyes) || !ByakuganData.isActive(eyes)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.sharingan_required"), true);
            return;
        }
        // A player caught in a genjutsu may not start Kamui.
        if (ability == 3 && isInPlayerGenjutsu(player)) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.kamui_blocked_by_genjutsu"), true);
            return;
        }
        switch (ability) {
            case 1 -> toggleGenjutsuAbility(player, eyes);
            case 2 -> castAmaterasu(player, eyes);
            case 3 -> KamuiManager.start(player, eyes);
            default -> {
            }
        }
    }

    /**
     * True when either the live map or the saved NBT flag marks the player as caught, so the
     * answer holds even while only the tag is present.
     */
    static boolean isInPlayerGenjutsu(ServerPlayer player) {
        return GENJUTSU_STATES.containsKey(player.getUUID()) || player.getPersistentData().getBoolean(PLAYER_GENJUTSU_ACTIVE_TAG);
    }

    /**
     * Toggles the freecam anchor. When the preconditions fail (no active Byakugan, no food outside
     * creative, or caught in genjutsu), it clears any anchor instead of toggling. Enabling
     * captures the current dimension and position; the player tick then holds the body there.
     */
    public static void toggleFreecam(ServerPlayer player) {
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        if (!ByakuganData.isByakugan(eyes) || !ByakuganData.isActive(eyes)
                || (!player.isCreative() && player.getFoodData().getFoodLevel() <= 0)
                || GENJUTSU_STATES.containsKey(player.getUUID())) {
            stopFreecam(player, false);
            return;
        }
        if (FREECAM_ANCHORS.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayer(player, new FreecamStatePayload(false));
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.freecam_disabled"), true);
            return;
        }
        FREECAM_ANCHORS.put(player.getUUID(), new FreecamAnchor(player.level().dimension(), player.position()));
        player.setDeltaMovement(Vec3.ZERO);
        PacketDistributor.sendToPlayer(player, new FreecamStatePayload(true));
        player.displayClientMessage(Component.translatable("message.garsario_byakugan.freecam_enabled"), true);
    }

    /**
     * Marks a living entity as burning with Amaterasu on the server side; dead entities and
     * creative players are ignored. The ray calls this on every tick it touches the entity, so
     * each step must tolerate repeats.
     */
    public static void igniteWithAmaterasu(LivingEntity entity, UUID ownerId) {
        if (entity.level().isClientSide || !entity.isAlive() || entity instanceof Player player && player.isCreative()) {
            return;
        }
        boolean newlyIgnited = !entity.getPersistentData().getBoolean(AMATERASU_BURNING_TAG);
        entity.getPersistentData().putBoolean(AMATERASU_BURNING_TAG, true);
        // The first igniter stays the owner; later igniters never replace an owner already stored
        // in the tag.
        if (!entity.getPersistentData().hasUUID(AMATERASU_OWNER_TAG) && ownerId != null) {
            entity.getPersistentData().putUUID(AMATERASU_OWNER_TAG, ownerId);
        }
        UUID effectiveOwner = entity.getPersistentData().hasUUID(AMATERASU_OWNER_TAG)
                ? entity.getPersistentData().getUUID(AMATERASU_OWNER_TAG)
                : ownerId;
        // Keeps vanilla fire running for at least 60 more ticks without shortening a longer
        // existing burn.
        entity.setRemainingFireTicks(Math.max(60, entity.getRemainingFireTicks()));
        long gameTime = entity.level().getGameTime();
        // putIfAbsent keeps an existing entry, so repeated ray hits do not reset the sound and
        // boss-damage timers.
        AMATERASU_BURNING.putIfAbsent(entity.getUUID(), new AmaterasuBurnState(effectiveOwner, gameTime, gameTime));
        // The payload goes out only when the tag was not already set, so per-tick ray hits send
        // one update.
        if (newlyIgnited) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new AmaterasuEntityStatePayload(entity.getId(), true));
        }
    }

    /**
     * Both eye items appear in the combat creative tab.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(BYAKUGAN);
            event.accept(SHARINGAN);
        }
    }

    /**
     * Server-side per-player driver. Kamui bounds and the genjutsu pin run first, and the head
     * slot migration runs before the equipped eyes are read. A Sharingan branches off to
     * tickSharingan; a Byakugan goes on through charge, hunger, freecam, sound and effects, and
     * each failing check returns early after deactivating.
     */
    private void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        KamuiManager.enforcePlayerBounds(player);
        tickGenjutsu(player);
        ByakuganCurios.migrateVanillaHeadSlot(player);
        ItemStack eyes = ByakuganCurios.getEquipped(player);
        // With no eyes equipped, any Sharingan casts and freecam are cancelled.
        if (!ByakuganData.isEyes(eyes)) {
            stopSharinganAbilities(player);
            stopFreecam(player, false);
            return;
        }
        if (ByakuganData.isSharingan(eyes)) {
            stopFreecam(player, false);
            tickSharingan(player, eyes);
            return;
        }
        stopSharinganAbilities(player);

        if (player.isCreative()) {
            // Creative players keep a full charge on every tick.
            ByakuganData.setChargeTicks(eyes, ByakuganData.MAX_CHARGE_TICKS);
        }

        if (!ByakuganData.isActive(eyes)) {
            stopFreecam(player, false);
            if (!player.isCreative()) {
                rechargeEyes(player, eyes);
            }
            return;
        }
        FoodData food = player.getFoodData();
        if (!player.isCreative() && food.getFoodLevel() <= 0) {
            deactivateForHunger(player, eyes);
            return;
        }
        // Example: charge 12 on a fifth tick becomes 7 and stays active; 7 becomes 2; 2 becomes
        // -3, which is at or below zero and deactivates. The stored value may therefore be
        // negative, and recharging then adds 5 from there.
        if (!player.isCreative() && player.tickCount % CHARGE_UPDATE_INTERVAL_TICKS == 0) {
            int remainingCharge = ByakuganData.getChargeTicks(eyes) - CHARGE_UPDATE_INTERVAL_TICKS;
            ByakuganData.setChargeTicks(eyes, remainingCharge);
            if (remainingCharge <= 0) {
                deactivateForCharge(player, eyes);
                return;
            }
        }

        FreecamAnchor anchor = FREECAM_ANCHORS.get(player.getUUID());
        // An anchor in another dimension, such as after a portal trip, is dropped with a message
        // before any teleport toward it.
        if (anchor != null && anchor.dimension() != player.level().dimension()) {
            stopFreecam(player, true);
            anchor = null;
        }

        // Freecam halves the drain interval, doubling food cost.
        int hungerInterval = anchor == null ? HUNGER_INTERVAL_TICKS : FREECAM_HUNGER_INTERVAL_TICKS;
        if (!player.isCreative() && player.tickCount % hungerInterval == 0) {
            food.setFoodLevel(Math.max(0, food.getFoodLevel() - 1));
            if (food.getFoodLevel() <= 0) {
                deactivateForHunger(player, eyes);
                return;
            }
        }

        if (anchor != null) {
            // Teleports only when the body has drifted more than 0.001 blocks (squared 0.000001),
            // so a body already on the anchor is not teleported again.
            if (player.position().distanceToSqr(anchor.position()) > 0.000001D) {
                player.teleportTo(anchor.position().x, anchor.position().y, anchor.position().z);
            }
            // Zeroing velocity and fall distance keeps the pinned body from moving or building up
            // fall damage.
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
        }

        if (player.tickCount % BYAKUGAN_LOOP_INTERVAL_TICKS == 0) {
            player.level().playSound(null, player, LOOP_SOUND.get(), SoundSource.PLAYERS, 0.65F, 1.0F);
        }

        // 40-tick effects renewed every active tick, with particles and icons hidden; amplifier 2
        // is Haste III. They run out about 2 seconds after the eyes switch off.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 40, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, 2, false, false, false));
    }

    /**
     * Sharingan upkeep: food drain while active outside creative, then genjutsu charge
     * bookkeeping, then target scans. The charge bookkeeping also runs while the eyes are off, so
     * genjutsu can recharge while the Sharingan is inactive.
     */
    private static void tickSharingan(ServerPlayer player, ItemStack eyes) {
        if (!player.isCreative() && ByakuganData.isActive(eyes)) {
            FoodData food = player.getFoodData();
            if (food.getFoodLevel() <= 0) {
                deactivateSharinganForHunger(player, eyes);
                return;
            }
            if (player.tickCount % SHARINGAN_HUNGER_INTERVAL_TICKS == 0) {
                food.setFoodLevel(Math.max(0, food.getFoodLevel() - 1));
                if (food.getFoodLevel() <= 0) {
                    deactivateSharinganForHunger(player, eyes);
                    return;
                }
            }
        }

        if (player.isCreative()) {
            SharinganData.resetCreativeCooldowns(eyes);
        } else if (SharinganData.isGenjutsuActive(eyes)) {
            int charge = SharinganData.getGenjutsuChargeTicks(eyes) - 1;
            SharinganData.setGenjutsuChargeTicks(eyes, charge);
            if (charge <= 0) {
                SharinganData.forceGenjutsuCooldown(eyes);
            }
        } else if (SharinganData.isGenjutsuRecharging(eyes)) {
            int charge = SharinganData.getGenjutsuChargeTicks(eyes) + 1;
            SharinganData.setGenjutsuChargeTicks(eyes, charge);
            if (charge >= SharinganData.MAX_GENJUTSU_CHARGE_TICKS) {
                SharinganData.setGenjutsuRecharging(eyes, false);
            }
        }

        if (!ByakuganData.isActive(eyes) || !SharinganData.isGenjutsuActive(eyes)) {
            return;
        }

        // A caster who is caught in a genjutsu does not scan; otherwise players and mobs are
        // scanned once per 5 ticks.
        if (!GENJUTSU_STATES.containsKey(player.getUUID()) && player.tickCount % GENJUTSU_SCAN_INTERVAL_TICKS == 0) {
            scanForGenjutsuTargets(player);
            scanForGenjutsuMob(player);
        }
    }

    /**
     * Creative flips genjutsu mode silently. Outside creative, switching off always works, but
     * switching on needs charge above zero and no recharge in progress.
     */
    private static void toggleGenjutsuAbility(ServerPlayer player, ItemStack eyes) {
        if (player.isCreative()) {
            SharinganData.setGenjutsuActive(eyes, !SharinganData.isGenjutsuActive(eyes));
        } else if (SharinganData.isGenjutsuActive(eyes)) {
            SharinganData.setGenjutsuActive(eyes, false);
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.genjutsu_mode_disabled"), true);
        } else if (!SharinganData.isGenjutsuRecharging(eyes) && SharinganData.getGenjutsuChargeTicks(eyes) > 0) {
            SharinganData.setGenjutsuActive(eyes, true);
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.genjutsu_mode_enabled"), true);
        } else {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.genjutsu_recharging"), true);
        }
    }

    /**
     * Shift-use clears everything this player owns. Using again during a pending cast cancels it,
     * and the cooldown set at cast time stays in place. A new cast sets the cooldown at once,
     * slows the caster and queues the ray.
     */
    private static void castAmaterasu(ServerPlayer player, ItemStack eyes) {
        if (player.isShiftKeyDown()) {
            clearOwnedAmaterasu(player);
            return;
        }

        if (PENDING_AMATERASU.remove(player.getUUID()) != null) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.amaterasu_disabled"), true);
            return;
        }

        long gameTime = player.level().getGameTime();
        long readyAt = SharinganData.getAmaterasuReadyAt(eyes);
        if (!player.isCreative() && readyAt > gameTime) {
            // Remaining seconds round up: 21 ticks gives (21 + 19) / 20 = 2, and 1 tick gives 1;
            // the max keeps the shown value at least 1.
            long seconds = Math.max(1L, (readyAt - gameTime + 19L) / 20L);
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.amaterasu_recharging", seconds), true);
            return;
        }
        if (!player.isCreative()) {
            SharinganData.setAmaterasuReadyAt(eyes, gameTime + SharinganData.AMATERASU_COOLDOWN_TICKS);
        }

        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, AMATERASU_AIM_DURATION_TICKS, 2, false, true, true));
        player.level().playSound(null, player, AMATERASU_ACTIVATE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // Example: cast at game time 1000 gives triggerAt 1030 and endsAt 1230, so rays fire on
        // ticks 1030 through 1229.
        PENDING_AMATERASU.put(player.getUUID(), new PendingAmaterasu(
                player.level().dimension(),
                gameTime + AMATERASU_WINDUP_TICKS,
                gameTime + AMATERASU_WINDUP_TICKS + AMATERASU_AIM_DURATION_TICKS,
                false
        ));
    }

    /**
     * Kamui runs first, then Amaterasu casts, mob freezes, burning entities and burning blocks,
     * once per server tick.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        KamuiManager.tick(server);
        tickPendingAmaterasu(server);
        tickMobGenjutsu(server);
        tickAmaterasuBurning(server);
        tickAmaterasuBurningBlocks(server);
    }

    /**
     * Advances queued casts. An entry is dropped when its player is offline or dead, the Sharingan
     * is gone or inactive, or the player changed dimension; in the last two cases the slowness is
     * removed as well. Inside the firing window a ray fires on each tick.
     */
    private static void tickPendingAmaterasu(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingAmaterasu>> iterator = PENDING_AMATERASU.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingAmaterasu> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            PendingAmaterasu pending = entry.getValue();
            if (player == null || !player.isAlive()) {
                iterator.remove();
                continue;
            }
            ItemStack eyes = ByakuganCurios.getEquipped(player);
            if (!ByakuganData.isSharingan(eyes) || !ByakuganData.isActive(eyes)) {
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                iterator.remove();
                continue;
            }
            if (player.level().dimension() != pending.dimension()) {
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                iterator.remove();
                continue;
            }

            long gameTime = player.level().getGameTime();
            if (gameTime < pending.triggerAt()) {
                continue;
            }
            // Once the window has ended, the entry is dropped without touching the slowness, which
            // was applied with its own duration at cast time.
            if (gameTime >= pending.endsAt()) {
                iterator.remove();
                continue;
            }
            if (!pending.shotSoundPlayed()) {
                player.level().playSound(null, player, AMATERASU_SHOT_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                // Records are immutable, so the played-sound flag is stored by replacing the
                // entry's value, which the iterator allows during iteration.
                entry.setValue(new PendingAmaterasu(pending.dimension(), pending.triggerAt(), pending.endsAt(), true));
            }
            fireAmaterasuRay(player);
        }
    }

    /**
     * Casts one ray from the caster's eyes along the look direction. A living entity, or the
     * living parent of a part entity, that is no farther than the first solid block is ignited;
     * otherwise a block hit places fire. Spectators, dead entities and the caster are never
     * selected.
     */
    private static void fireAmaterasuRay(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getViewVector(1.0F).scale(AMATERASU_RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double blockDistance = blockHit.getType() == HitResult.Type.MISS
                ? AMATERASU_RANGE * AMATERASU_RANGE
                : start.distanceToSqr(blockHit.getLocation());
        // The entity search box is the caster's box swept along the ray and grown by one block on
        // each side.
        AABB searchBox = player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, player, start, end, searchBox, entity -> {
            LivingEntity target = resolveAmaterasuTarget(entity);
            return target != null && target.isAlive() && target != player && !target.isSpectator();
        });
        // Both values are squared distances. An entity counts as hit only if it is no farther than
        // the block hit. On a miss, the full ray length squared is used, so any entity along
        // the ray qualifies.
        if (entityHit != null && start.distanceToSqr(entityHit.getLocation()) <= blockDistance) {
            LivingEntity target = resolveAmaterasuTarget(entityHit.getEntity());
            if (target != null) {
                igniteWithAmaterasu(target, player.getUUID());
            }
            return;
        }
        if (blockHit.getType() == HitResult.Type.MISS) {
            return;
        }
        placeAmaterasuFire(level, blockHit, player.getUUID());
    }

    /**
     * Maps a part entity to its living parent so multipart creatures can be set on fire; any other
     * non-living entity gives null.
     */
    private static LivingEntity resolveAmaterasuTarget(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living;
        }
        if (entity instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * Handles a block hit by the ray: air and existing Amaterasu fire are skipped, a breakable hit
     * block is scheduled for destruction, and fire is placed in the empty cell on the hit face.
     */
    private static void placeAmaterasuFire(ServerLevel level, BlockHitResult hit, UUID ownerId) {
        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        if (hitState.isAir() || hitState.is(AMATERASU_FIRE.get())) {
            return;
        }

        float destroySpeed = hitState.getDestroySpeed(level, hitPos);
        // A negative destroy speed marks an unbreakable block, which is never scheduled.
        // putIfAbsent keeps the first deadline, so a ray held on the block for many ticks does not
        // push destruction back.
        if (destroySpeed >= 0.0F) {
            AMATERASU_BURNING_BLOCKS.putIfAbsent(
                    new BurningBlock(level.dimension(), hitPos.immutable(), hitState.getBlock(), ownerId),
                    level.getGameTime() + AMATERASU_BLOCK_BURN_TICKS
            );
        }

        Direction face = hit.getDirection();
        BlockPos firePos = hitPos.relative(face);
        // Fire goes only into an air cell next to the hit face; if that cell is occupied, no fire
        // is placed, though the hit block stays scheduled.
        if (!level.getBlockState(firePos).isAir()) {
            return;
        }
        boolean placed = level.setBlock(firePos,
                AMATERASU_FIRE.get().stateForPosition(level, firePos),
                Block.UPDATE_ALL);
        // The owner is written only after the block is set and its block entity is present.
        if (placed && level.getBlockEntity(firePos) instanceof AmaterasuFireBlockEntity fire) {
            fire.setOwner(ownerId);
        }
    }

    /**
     * Destroys scheduled blocks without drops once their deadline passes. An entry is dropped
     * early when its level is gone, the block was replaced by a different block, or the block
     * became unbreakable. Example: first hit at game time 5000 is destroyed on the first tick at
     * or after 5100.
     */
    private static void tickAmaterasuBurningBlocks(MinecraftServer server) {
        Iterator<Map.Entry<BurningBlock, Long>> iterator = AMATERASU_BURNING_BLOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BurningBlock, Long> entry = iterator.next();
            BurningBlock burning = entry.getKey();
            ServerLevel level = server.getLevel(burning.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }
            BlockState state = level.getBlockState(burning.pos());
            if (!state.is(burning.originalBlock()) || state.getDestroySpeed(level, burning.pos()) < 0.0F) {
                iterator.remove();
            } else if (level.getGameTime() >= entry.getValue()) {
                level.destroyBlock(burning.pos(), false);
                iterator.remove();
            }
        }
    }

    /**
     * Catches players in the caster's level who look at the caster's eyes. The caster does not
     * need to look back; the target must be within 16 blocks, alive, not a spectator, not already
     * caught, not on cooldown, and have line of sight to the caster.
     */
    private static void scanForGenjutsuTargets(ServerPlayer sharinganUser) {
        ServerLevel level = sharinganUser.serverLevel();
        long gameTime = level.getGameTime();
        for (ServerPlayer target : level.players()) {
            if (target == sharinganUser || !target.isAlive() || target.isSpectator()
                    || GENJUTSU_STATES.containsKey(target.getUUID())
                    || GENJUTSU_COOLDOWNS.getOrDefault(target.getUUID(), 0L) > gameTime
                    || target.distanceToSqr(sharinganUser) > GENJUTSU_RANGE_SQUARED
                    || !target.hasLineOfSight(sharinganUser)) {
                continue;
            }
            Vec3 toSharinganEyes = sharinganUser.getEyePosition().subtract(target.getEyePosition());
            // Eyes at the same point give a zero vector, which cannot be normalized, so that
            // target is skipped.
            if (toSharinganEyes.lengthSqr() < 0.000001D) {
                continue;
            }
            // The look vector has unit length, so this dot product is the cosine of the angle
            // between where the target looks and where the caster's eyes are.
            double alignment = target.getViewVector(1.0F).dot(toSharinganEyes.normalize());
            if (alignment >= GENJUTSU_LOOK_ALIGNMENT) {
                enterGenjutsu(target, sharinganUser.getUUID());
            }
        }
    }

    /**
     * Freezes the first living mob along the caster's 16-block look ray, if the caster has line of
     * sight to it. A caught mob stays frozen for 600 ticks from its first catch, and rescans do
     * not extend that.
     */
    private static void scanForGenjutsuMob(ServerPlayer sharinganUser) {
        ServerLevel level = sharinganUser.serverLevel();
        Vec3 start = sharinganUser.getEyePosition();
        Vec3 end = start.add(sharinganUser.getViewVector(1.0F).scale(GENJUTSU_RANGE));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, sharinganUser, start, end,
                sharinganUser.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D),
                entity -> entity instanceof Mob mob && mob.isAlive());
        if (hit == null || !(hit.getEntity() instanceof Mob mob) || !sharinganUser.hasLineOfSight(mob)) {
            return;
        }
        long endsAt = level.getGameTime() + MOB_GENJUTSU_DURATION_TICKS;
        // The record captures isNoAi before the freeze below, so the earlier flag is what gets
        // restored.
        MobGenjutsuState previous = MOB_GENJUTSU_STATES.putIfAbsent(mob.getUUID(),
                new MobGenjutsuState(level.dimension(), endsAt, mob.isNoAi(),
                        sharinganUser.getUUID(), mob.getId()));
        if (previous == null) {
            // Saved with the mob too, so a mob unloaded or saved mid-freeze gets it back on load.
            mob.getPersistentData().putBoolean(MOB_GENJUTSU_WAS_NO_AI_TAG, mob.isNoAi());
            syncGenjutsuTarget(sharinganUser.getUUID(), mob.getId(), true);
        }
        // Set on every scan that hits the mob; the record and tag above must be taken before this
        // line, or they would save the frozen value.
        mob.setNoAi(true);
    }

    /**
     * Puts a player into genjutsu. Their freecam and Kamui are cancelled and they are dismounted
     * and stopped, then their current position and view angles are fixed as the pin. The NBT tags
     * let a relog restore the state; the target gets nausea and the first round, and the owner is
     * told to highlight the target.
     */
    private static void enterGenjutsu(ServerPlayer target, UUID ownerId) {
        stopFreecam(target, false);
        KamuiManager.cancelForCaster(target);
        target.stopRiding();
        target.setDeltaMovement(Vec3.ZERO);
        GenjutsuState state = createGenjutsuChallenge(target, ownerId,
                target.level().dimension(), target.position(), target.getYRot(), target.getXRot());
        GENJUTSU_STATES.put(target.getUUID(), state);
        target.getPersistentData().putBoolean(PLAYER_GENJUTSU_ACTIVE_TAG, true);
        target.getPersistentData().putUUID(PLAYER_GENJUTSU_OWNER_TAG, ownerId);
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 300, 0, false, true, true));
        PacketDistributor.sendToPlayer(target, new GenjutsuStatePayload(true));
        syncGenjutsuTarget(ownerId, target.getId(), true);
        sendGenjutsuChallenge(target, state, true);
        target.level().playSound(null, target, GENJUTSU_ENTER_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        target.displayClientMessage(Component.translatable("message.garsario_byakugan.genjutsu_entered"), true);
    }

    /**
     * Checks one key press against the current challenge. Presses with an old challenge id or
     * during the animation delay are ignored; a correct key advances progress, and a wrong key
     * rebuilds all three rounds from round 0 with a new animation. Example: round 1, progress 4,
     * correct key gives progress 5, so round 2 starts; in round 2 the same step gives round 3,
     * which reaches the round count and ends the genjutsu as survived.
     */
    public static void handleGenjutsuInput(ServerPlayer player, int challengeId, int key) {
        GenjutsuState state = GENJUTSU_STATES.get(player.getUUID());
        if (state == null || state.challengeId() != challengeId
                || player.level().getGameTime() < state.challengeReadyAt()) {
            return;
        }
        // round stays below 3 and progress below 5, because each reaches its limit only inside the
        // branches that reset it or end the genjutsu.
        int expected = state.combinations()[state.round()][state.progress()];
        if (key == expected) {
            int nextProgress = state.progress() + 1;
            if (nextProgress >= GENJUTSU_CHALLENGE_SIZE) {
                int nextRound = state.round() + 1;
                if (nextRound >= GENJUTSU_CHALLENGE_ROUNDS) {
                    endGenjutsu(player, true);
                    return;
                }
                // A new random challenge id makes late presses for the finished round fail the id
                // check. challengeReadyAt is set to now, so the next round has no input delay.
                GenjutsuState advanced = new GenjutsuState(
                        state.ownerId(), state.dimension(), state.position(), state.yaw(), state.pitch(),
                        state.endsAtGameTime(), player.getRandom().nextInt(Integer.MAX_VALUE), state.combinations(),
                        nextRound, 0, player.level().getGameTime());
                GENJUTSU_STATES.put(player.getUUID(), advanced);
                sendGenjutsuChallenge(player, advanced, false);
                return;
            }
            GENJUTSU_STATES.put(player.getUUID(), new GenjutsuState(state.ownerId(), state.dimension(),
                    state.position(), state.yaw(), state.pitch(), state.endsAtGameTime(),
                    state.challengeId(), state.combinations(), state.round(), nextProgress, state.challengeReadyAt()));
        } else {
            // A mistake generates new combinations and a new id, reapplies nausea and restarts the
            // screen animation.
            GenjutsuState restarted = createGenjutsuChallenge(player, state.ownerId(),
                    state.dimension(), state.position(), state.yaw(), state.pitch());
            GENJUTSU_STATES.put(player.getUUID(), restarted);
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 300, 0, false, true, true));
            sendGenjutsuChallenge(player, restarted, true);
            player.level().playSound(null, player, GENJUTSU_ENTER_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Builds three rounds of five distinct keys, regenerating a round while it matches an earlier
     * round exactly. With 8 × 7 × 6 × 5 × 4 = 6720 possible sequences, a retry is rare. Inputs
     * open 60 ticks after creation.
     */
    private static GenjutsuState createGenjutsuChallenge(ServerPlayer target, UUID ownerId, ResourceKey<Level> dimension,
                                                         Vec3 position, float yaw, float pitch) {
        int[][] combinations = new int[GENJUTSU_CHALLENGE_ROUNDS][];
        for (int round = 0; round < combinations.length; round++) {
            int[] combination;
            do {
                combination = createUniqueGenjutsuCombination(target);
            } while (isDuplicateGenjutsuCombination(combinations, round, combination));
            combinations[round] = combination;
        }
        long gameTime = target.level().getGameTime();
        return new GenjutsuState(ownerId, dimension, position, yaw, pitch, Long.MAX_VALUE,
                target.getRandom().nextInt(Integer.MAX_VALUE), combinations, 0, 0,
                gameTime + GENJUTSU_SCREEN_ANIMATION_TICKS);
    }

    /**
     * Partial Fisher-Yates shuffle of the values 0 to 7: each of the first five slots swaps with a
     * random slot at or after it, so the first pick draws from 8 slots and the fifth from 4. The
     * first five values are then distinct and returned. If the variant count were smaller than the
     * round size, nextInt would receive a non-positive bound.
     */
    private static int[] createUniqueGenjutsuCombination(ServerPlayer target) {
        int[] pool = new int[GENJUTSU_KEY_VARIANTS];
        for (int index = 0; index < pool.length; index++) {
            pool[index] = index;
        }
        for (int index = 0; index < GENJUTSU_CHALLENGE_SIZE; index++) {
            int swapIndex = index + target.getRandom().nextInt(pool.length - index);
            int value = pool[index];
            pool[index] = pool[swapIndex];
            pool[swapIndex] = value;
        }
        return Arrays.copyOf(pool, GENJUTSU_CHALLENGE_SIZE);
    }

    /**
     * Compares only the rounds generated so far; later slots of the array are still null.
     */
    private static boolean isDuplicateGenjutsuCombination(int[][] combinations, int generatedCount, int[] candidate) {
        for (int index = 0; index < generatedCount; index++) {
            if (Arrays.equals(combinations[index], candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the current round's keys as five separate fields, so a round must have at least five
     * keys for keys[4] to exist.
     */
    private static void sendGenjutsuChallenge(ServerPlayer target, GenjutsuState state, boolean restartAnimation) {
        int[] keys = state.combinations()[state.round()];
        PacketDistributor.sendToPlayer(target, new GenjutsuChallengePayload(
                state.challengeId(), state.round(), restartAnimation,
                keys[0], keys[1], keys[2], keys[3], keys[4]));
    }

    /**
     * Holds a caught player in place at the start of each player tick, and ends the genjutsu
     * without cooldown on death or a dimension change. Only the horizontal position is pinned and
     * only horizontal velocity is cleared, so the player can still fall; yaw, pitch, head and body
     * rotation are reset to the captured angles on each tick.
     */
    private static void tickGenjutsu(ServerPlayer player) {
        GenjutsuState state = GENJUTSU_STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        if (!player.isAlive() || state.dimension() != player.level().dimension()) {
            endGenjutsu(player, false);
            return;
        }
        player.stopRiding();
        double deltaX = player.getX() - state.position().x;
        double deltaZ = player.getZ() - state.position().z;
        if ((deltaX * deltaX + deltaZ * deltaZ) > 0.000001D) {
            player.teleportTo(state.position().x, player.getY(), state.position().z);
        }
        player.setDeltaMovement(0.0D, player.getDeltaMovement().y, 0.0D);
        player.setYRot(state.yaw());
        player.setXRot(state.pitch());
        player.setYHeadRot(state.yaw());
        player.setYBodyRot(state.yaw());
    }

    /**
     * Keeps frozen mobs frozen and thaws them at the end. A mob that cannot be found, because its
     * level is gone, it is unloaded or it is dead, loses its entry and highlight here but keeps
     * its saved AI tag, which onEntityJoinLevel uses when it loads again.
     */
    private static void tickMobGenjutsu(MinecraftServer server) {
        Iterator<Map.Entry<UUID, MobGenjutsuState>> iterator = MOB_GENJUTSU_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MobGenjutsuState> entry = iterator.next();
            MobGenjutsuState state = entry.getValue();
            ServerLevel level = server.getLevel(state.dimension());
            Entity entity = level == null ? null : level.getEntity(entry.getKey());
            if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                syncGenjutsuTarget(state.ownerId(), state.entityId(), false);
                iterator.remove();
                continue;
            }
            // On expiry the mob gets back the AI flag it had before the freeze, and the saved tag
            // is cleared so a later load does not reapply it.
            if (level.getGameTime() >= state.endsAt()) {
                mob.setNoAi(state.wasNoAi());
                mob.getPersistentData().remove(MOB_GENJUTSU_WAS_NO_AI_TAG);
                syncGenjutsuTarget(state.ownerId(), mob.getId(), false);
                iterator.remove();
            } else {
                mob.setNoAi(true);
                mob.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    /**
     * Ends a player's genjutsu from the live state or, if none exists, from the saved tags. Either
     * way the tags are cleared; if neither source marked the player as caught, nothing is sent. A
     * survived ending adds the 40-tick re-entry cooldown, a sound and a message, while death,
     * dimension change and other calls with false end it silently.
     */
    private static void endGenjutsu(ServerPlayer player, boolean survived) {
        GenjutsuState state = GENJUTSU_STATES.remove(player.getUUID());
        // The owner comes from the tag only when there is no live state, from the state when there
        // is one, and is null when neither has it.
        UUID ownerId = state == null && player.getPersistentData().hasUUID(PLAYER_GENJUTSU_OWNER_TAG)
                ? player.getPersistentData().getUUID(PLAYER_GENJUTSU_OWNER_TAG)
                : state == null ? null : state.ownerId();
        boolean wasActive = state != null
                || player.getPersistentData().getBoolean(PLAYER_GENJUTSU_ACTIVE_TAG);
        player.getPersistentData().remove(PLAYER_GENJUTSU_ACTIVE_TAG);
        player.getPersistentData().remove(PLAYER_GENJUTSU_OWNER_TAG);
        if (!wasActive) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new GenjutsuStatePayload(false));
        syncGenjutsuTarget(ownerId, player.getId(), false);
        if (survived) {
            GENJUTSU_COOLDOWNS.put(player.getUUID(), player.level().getGameTime() + GENJUTSU_REENTRY_COOLDOWN_TICKS);
            player.level().playSound(null, player, GENJUTSU_EXIT_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.genjutsu_ended"), true);
        }
    }

    /**
     * Tells the owner, if online, to highlight or unhighlight an entity id. Because && binds
     * tighter than ||, a highlight is sent only if that id resolves in the owner's current level,
     * since entity ids are per level; an unhighlight is sent regardless.
     */
    private static void syncGenjutsuTarget(UUID ownerId, int entityId, boolean active) {
        if (ownerId == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner == null || active && owner.serverLevel().getEntity(entityId) == null) {
            return;
        }
        PacketDistributor.sendToPlayer(owner, new GenjutsuTargetPayload(entityId, active));
    }

    /**
     * Iterates a copy of the map because extinguishAmaterasu removes entries during the loop.
     * Entities that are not loaded are kept for later ticks. Fire ticks are topped up to 60 on
     * every tick, so the burn does not run out while the entry exists.
     */
    private static void tickAmaterasuBurning(MinecraftServer server) {
        for (Map.Entry<UUID, AmaterasuBurnState> entry : new HashMap<>(AMATERASU_BURNING).entrySet()) {
            LivingEntity entity = findLivingEntity(server, entry.getKey());
            if (entity == null) {
                continue;
            }
            if (!entity.isAlive() || entity instanceof Player player && player.isCreative()) {
                extinguishAmaterasu(entity);
                continue;
            }
            entity.setRemainingFireTicks(Math.max(60, entity.getRemainingFireTicks()));
            long gameTime = entity.level().getGameTime();
            AmaterasuBurnState state = entry.getValue();
            long nextSound = state.nextSoundAt();
            long nextBossDamage = state.nextBossDamageAt();
            // The first tick after ignition plays the sound at once, because the timers start at
            // the ignition time; after that it repeats 310 ticks later.
            if (gameTime >= nextSound) {
                entity.level().playSound(null, entity, AMATERASU_BURNING_SOUND.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
                nextSound = gameTime + AMATERASU_BURN_SOUND_INTERVAL_TICKS;
            }
            // Fire-immune entities take no harm from the fire ticks, so they and the dragon take 1
            // magic damage per 20 ticks instead, credited to the owner when the owner is online.
            if ((entity.fireImmune() || entity instanceof EnderDragon) && gameTime >= nextBossDamage) {
                ServerPlayer owner = state.ownerId() == null ? null : server.getPlayerList().getPlayer(state.ownerId());
                entity.hurt(owner == null
                        ? entity.damageSources().magic()
                        : entity.damageSources().indirectMagic(owner, owner), 1.0F);
                nextBossDamage = gameTime + 20L;
            }
            // The conditional replace writes only if the entry still equals the state read above,
            // so an entity whose entry was removed during this tick, for example by dying from
            // that damage, is not added back.
            AMATERASU_BURNING.replace(entry.getKey(), state, new AmaterasuBurnState(state.ownerId(), nextSound, nextBossDamage));
        }
    }

    /**
     * Clears all Amaterasu owned by this player: a pending cast, scheduled block destruction,
     * placed fires and burning entities. The stamp saved in the owner's data lets
     * trackAmaterasuFire remove fires created before this clear that load only later.
     */
    private static void clearOwnedAmaterasu(ServerPlayer player) {
        UUID ownerId = player.getUUID();
        if (PENDING_AMATERASU.remove(ownerId) != null) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        player.getPersistentData().putLong(AMATERASU_LAST_CLEAR_TAG, player.server.overworld().getGameTime());
        AMATERASU_BURNING_BLOCKS.keySet().removeIf(block -> ownerId.equals(block.ownerId()));
        Set<OwnedAmaterasuFire> fires = AMATERASU_OWNER_FIRES.remove(ownerId);
        if (fires != null) {
            for (OwnedAmaterasuFire fire : new HashSet<>(fires)) {
                ServerLevel level = player.getServer().getLevel(fire.dimension());
                // A fire is removed only if the block is still Amaterasu fire and its block entity
                // names this player as owner.
                if (level != null
                        && level.getBlockState(fire.pos()).is(AMATERASU_FIRE.get())
                        && level.getBlockEntity(fire.pos()) instanceof AmaterasuFireBlockEntity blockEntity
                        && blockEntity.isOwner(ownerId)) {
                    level.removeBlock(fire.pos(), false);
                }
            }
        }
        // Burning entities are iterated through a copy because extinguishAmaterasu removes map
        // entries; entries for unloaded entities are removed only if still unchanged.
        for (Map.Entry<UUID, AmaterasuBurnState> entry : new HashMap<>(AMATERASU_BURNING).entrySet()) {
            if (!ownerId.equals(entry.getValue().ownerId())) {
                continue;
            }
            LivingEntity entity = findLivingEntity(player.getServer(), entry.getKey());
            if (entity == null) {
                AMATERASU_BURNING.remove(entry.getKey(), entry.getValue());
            } else {
                extinguishAmaterasu(entity);
            }
        }
        player.displayClientMessage(Component.translatable("message.garsario_byakugan.amaterasu_cleared"), true);
    }

    /**
     * Clears an entity's Amaterasu burn from the map and its saved tags, puts out vanilla fire,
     * and tells the entity and its trackers.
     */
    private static void extinguishAmaterasu(LivingEntity entity) {
        AMATERASU_BURNING.remove(entity.getUUID());
        entity.getPersistentData().remove(AMATERASU_BURNING_TAG);
        entity.getPersistentData().remove(AMATERASU_OWNER_TAG);
        entity.setRemainingFireTicks(0);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new AmaterasuEntityStatePayload(entity.getId(), false));
    }

    /**
     * Adds a fire block entity's position to its owner's set on the server. If the owner is online
     * and last cleared at or after this fire's creation time, the fire is removed instead.
     * Example: a clear at 9000 removes a fire created at 8800 when it loads, but tracks one
     * created at 9100. For an offline owner no clear is checked.
     */
    static void trackAmaterasuFire(AmaterasuFireBlockEntity fire) {
        UUID ownerId = fire.getOwner();
        if (ownerId == null || !(fire.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        if (owner != null
                && owner.getPersistentData().contains(AMATERASU_LAST_CLEAR_TAG)
                && owner.getPersistentData().getLong(AMATERASU_LAST_CLEAR_TAG) >= fire.getCreatedAt()) {
            level.removeBlock(fire.getBlockPos(), false);
            return;
        }
        AMATERASU_OWNER_FIRES.computeIfAbsent(ownerId, ignored -> new HashSet<>())
                .add(new OwnedAmaterasuFire(level.dimension(), fire.getBlockPos().immutable()));
    }

    /**
     * Removes the fire's position from its owner's set and drops the set once it is empty, so the
     * map holds no empty entries.
     */
    static void untrackAmaterasuFire(AmaterasuFireBlockEntity fire) {
        UUID ownerId = fire.getOwner();
        if (ownerId == null || !(fire.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Set<OwnedAmaterasuFire> fires = AMATERASU_OWNER_FIRES.get(ownerId);
        if (fires == null) {
            return;
        }
        fires.remove(new OwnedAmaterasuFire(level.dimension(), fire.getBlockPos().immutable()));
        if (fires.isEmpty()) {
            AMATERASU_OWNER_FIRES.remove(ownerId);
        }
    }

    /**
     * Looks up online players first, then searches each loaded level by UUID; null means the
     * entity is loaded nowhere.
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
     * Rebuilds state for a player joining: genjutsu from tags, highlights for targets this player
     * owns, and a saved Amaterasu burn. The burning tag is already set, so igniteWithAmaterasu
     * sends no payload from here.
     */
    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restoreGenjutsu(player);
            syncOwnedGenjutsuTargets(player);
            if (player.getPersistentData().getBoolean(AMATERASU_BURNING_TAG)) {
                igniteWithAmaterasu(player, player.getPersistentData().hasUUID(AMATERASU_OWNER_TAG)
                        ? player.getPersistentData().getUUID(AMATERASU_OWNER_TAG)
                        : null);
            }
        }
    }

    /**
     * Drops every in-memory entry for the leaving player, except a burning entry, which the
     * burning tick skips while the player cannot be found. The saved NBT tags are not touched, so
     * the next login can restore genjutsu and burning. The genjutsu owner is told to unhighlight.
     */
    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        KamuiManager.removePlayer(playerId);
        FREECAM_ANCHORS.remove(playerId);
        GenjutsuState state = GENJUTSU_STATES.remove(playerId);
        if (state != null) {
            syncGenjutsuTarget(state.ownerId(), event.getEntity().getId(), false);
        }
        GENJUTSU_COOLDOWNS.remove(playerId);
        PENDING_AMATERASU.remove(playerId);
    }

    /**
     * Resends per-entity client state when a player starts tracking an entity: the genjutsu
     * highlight only to the target's owner, and the burning flag to any tracker.
     */
    private void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        KamuiManager.syncTracking(player, target);
        GenjutsuState playerState = GENJUTSU_STATES.get(target.getUUID());
        MobGenjutsuState mobState = MOB_GENJUTSU_STATES.get(target.getUUID());
        if ((playerState != null && player.getUUID().equals(playerState.ownerId()))
                || (mobState != null && player.getUUID().equals(mobState.ownerId()))) {
            PacketDistributor.sendToPlayer(player, new GenjutsuTargetPayload(target.getId(), true));
        }
        if (target.getPersistentData().getBoolean(AMATERASU_BURNING_TAG)) {
            PacketDistributor.sendToPlayer(player, new AmaterasuEntityStatePayload(target.getId(), true));
        }
    }

    /**
     * Clears the highlight for the owner when they stop tracking their target; burning state is
     * not resent here.
     */
    private void onStopTracking(PlayerEvent.StopTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        GenjutsuState playerState = GENJUTSU_STATES.get(target.getUUID());
        MobGenjutsuState mobState = MOB_GENJUTSU_STATES.get(target.getUUID());
        if ((playerState != null && player.getUUID().equals(playerState.ownerId()))
                || (mobState != null && player.getUUID().equals(mobState.ownerId()))) {
            PacketDistributor.sendToPlayer(player, new GenjutsuTargetPayload(target.getId(), false));
        }
    }

    /**
     * Needs both the active flag and an owner UUID. It builds a fresh challenge pinned at the
     * login position and view angles, so progress from before logout is not kept. Otherwise stray
     * tags are removed and the client is told no genjutsu is active.
     */
    private static void restoreGenjutsu(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(PLAYER_GENJUTSU_ACTIVE_TAG) && data.hasUUID(PLAYER_GENJUTSU_OWNER_TAG)) {
            UUID ownerId = data.getUUID(PLAYER_GENJUTSU_OWNER_TAG);
            GenjutsuState state = createGenjutsuChallenge(player, ownerId,
                    player.level().dimension(), player.position(), player.getYRot(), player.getXRot());
            GENJUTSU_STATES.put(player.getUUID(), state);
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 300, 0, false, true, true));
            PacketDistributor.sendToPlayer(player, new GenjutsuStatePayload(true));
            sendGenjutsuChallenge(player, state, true);
            syncGenjutsuTarget(ownerId, player.getId(), true);
        } else {
            data.remove(PLAYER_GENJUTSU_ACTIVE_TAG);
            data.remove(PLAYER_GENJUTSU_OWNER_TAG);
            PacketDistributor.sendToPlayer(player, new GenjutsuStatePayload(false));
        }
    }

    /**
     * Resends highlights for every player or mob this owner holds in genjutsu, but only for
     * targets in the owner's current level, since entity ids mean nothing in another level.
     */
    private static void syncOwnedGenjutsuTargets(ServerPlayer owner) {
        MinecraftServer server = owner.getServer();
        for (Map.Entry<UUID, GenjutsuState> entry : GENJUTSU_STATES.entrySet()) {
            if (!owner.getUUID().equals(entry.getValue().ownerId())) {
                continue;
            }
            LivingEntity target = findLivingEntity(server, entry.getKey());
            if (target != null && target.level() == owner.level()) {
                PacketDistributor.sendToPlayer(owner, new GenjutsuTargetPayload(target.getId(), true));
            }
        }
        for (Map.Entry<UUID, MobGenjutsuState> entry : MOB_GENJUTSU_STATES.entrySet()) {
            if (!owner.getUUID().equals(entry.getValue().ownerId())) {
                continue;
            }
            LivingEntity target = findLivingEntity(server, entry.getKey());
            if (target != null && target.level() == owner.level()) {
                PacketDistributor.sendToPlayer(owner, new GenjutsuTargetPayload(target.getId(), true));
            }
        }
    }

    private void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // A mob that left its level mid-freeze, and whose tracking entry is gone, gets its own AI
        // flag back.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof Mob mob
                && mob.getPersistentData().contains(MOB_GENJUTSU_WAS_NO_AI_TAG)
                && !MOB_GENJUTSU_STATES.containsKey(mob.getUUID())) {
            mob.setNoAi(mob.getPersistentData().getBoolean(MOB_GENJUTSU_WAS_NO_AI_TAG));
            mob.getPersistentData().remove(MOB_GENJUTSU_WAS_NO_AI_TAG);
        }
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof LivingEntity living)
                || !living.getPersistentData().getBoolean(AMATERASU_BURNING_TAG)) {
            return;
        }
        // put overwrites any entry and resets both timers to now, so the burning sound plays on
        // the next burn tick.
        long gameTime = living.level().getGameTime();
        UUID owner = living.getPersistentData().hasUUID(AMATERASU_OWNER_TAG)
                ? living.getPersistentData().getUUID(AMATERASU_OWNER_TAG)
                : null;
        AMATERASU_BURNING.put(living.getUUID(), new AmaterasuBurnState(owner, gameTime, gameTime));
    }

    /**
     * Ends per-entity state on death. A player's genjutsu ends without a cooldown, and a frozen
     * mob loses its entry without its AI flag being restored. Burning tags are cleared and
     * trackers told only when the entity had a live burning entry.
     */
    private void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        KamuiManager.handleDeath(entity);
        if (entity instanceof ServerPlayer player) {
            endGenjutsu(player, false);
        }
        MobGenjutsuState mobState = MOB_GENJUTSU_STATES.remove(entity.getUUID());
        if (mobState != null) {
            syncGenjutsuTarget(mobState.ownerId(), entity.getId(), false);
        }
        if (AMATERASU_BURNING.remove(entity.getUUID()) != null) {
            entity.getPersistentData().remove(AMATERASU_BURNING_TAG);
            entity.getPersistentData().remove(AMATERASU_OWNER_TAG);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                    new AmaterasuEntityStatePayload(entity.getId(), false));
        }
    }

    /**
     * Damage to a player with an active Sharingan from a living attacker other than themselves is
     * cancelled half the time by a dodge; for projectiles the attacker is the shooter. A dodged
     * hit returns before the Kamui interrupt, while any other damage may interrupt Kamui.
     */
    private void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity damaged = event.getEntity();
        if (damaged instanceof ServerPlayer player
                && event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker != player) {
            ItemStack eyes = ByakuganCurios.getEquipped(player);
            if (ByakuganData.isSharingan(eyes) && ByakuganData.isActive(eyes)
                    && player.getRandom().nextBoolean()) {
                event.setCanceled(true);
                dodge(player);
                return;
            }
        }
        KamuiManager.interruptForDamage(damaged);
    }

    /**
     * Cancels breaking Amaterasu fire on both sides. Only the client sends the extinguish request,
     * and only for the START action, so one click sends one request.
     */
    private void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!event.getLevel().getBlockState(event.getPos()).is(AMATERASU_FIRE.get())) {
            return;
        }
        event.setCanceled(true);
        if (event.getLevel().isClientSide && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            PacketDistributor.sendToServer(new ExtinguishAmaterasuPayload(event.getPos(), event.getHand().ordinal()));
        }
    }

    /**
     * Cancels interaction with the fire on both sides, and the client asks the server to
     * extinguish it with the hand used.
     */
    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().getBlockState(event.getPos()).is(AMATERASU_FIRE.get())) {
            return;
        }
        event.setCanceled(true);
        if (event.getLevel().isClientSide) {
            PacketDistributor.sendToServer(new ExtinguishAmaterasuPayload(event.getPos(), event.getHand().ordinal()));
        }
    }

    /**
     * Runs the extinguish request from the client. It ignores a hand index out of range, a fire
     * farther than 6 blocks from the player (squared 36), and a position that no longer holds
     * fire; for example, 7 blocks gives 49 and is ignored silently. Removal needs both ownership
     * and an empty chosen hand, and an owner holding an item also gets the owner-only message.
     */
    public static void tryExtinguishAmaterasu(ServerPlayer player, BlockPos pos, int handIndex) {
        if (handIndex < 0 || handIndex >= InteractionHand.values().length
                || player.distanceToSqr(Vec3.atCenterOf(pos)) > 36.0D
                || !player.level().getBlockState(pos).is(AMATERASU_FIRE.get())) {
            return;
        }
        InteractionHand hand = InteractionHand.values()[handIndex];
        boolean owner = player.level().getBlockEntity(pos) instanceof AmaterasuFireBlockEntity fire
                && fire.isOwner(player.getUUID());
        if (owner && player.getItemInHand(hand).isEmpty()) {
            player.level().removeBlock(pos, false);
            player.swing(hand, true);
        } else {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.amaterasu_owner_only"), true);
        }
    }

    /**
     * Tries up to eight horizontal steps of 0.85 blocks, 45 degrees apart, starting from a random
     * angle, and teleports to the first that is free of collisions. If none is free, the player
     * stays put but still stops and hears the dodge sound.
     */
    private static void dodge(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        double startAngle = player.getRandom().nextDouble() * Math.PI * 2.0D;
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = startAngle + attempt * Math.PI / 4.0D;
            Vec3 offset = new Vec3(Math.cos(angle) * 0.85D, 0.0D, Math.sin(angle) * 0.85D);
            if (level.noCollision(player, player.getBoundingBox().move(offset))) {
                player.teleportTo(player.getX() + offset.x, player.getY(), player.getZ() + offset.z);
                break;
            }
        }
        player.setDeltaMovement(Vec3.ZERO);
        level.playSound(null, player, SHARINGAN_DODGE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Byakugan shutdown when food runs out.
     */
    private static void deactivateForHunger(ServerPlayer player, ItemStack eyes) {
        deactivate(player, eyes, "message.garsario_byakugan.hunger_deactivated");
    }

    /**
     * Byakugan shutdown when charge runs out.
     */
    private static void deactivateForCharge(ServerPlayer player, ItemStack eyes) {
        deactivate(player, eyes, "message.garsario_byakugan.charge_deactivated");
    }

    /**
     * Sharingan shutdown when food runs out: eyes off, genjutsu mode off, and pending Amaterasu
     * and Kamui cancelled.
     */
    private static void deactivateSharinganForHunger(ServerPlayer player, ItemStack eyes) {
        ByakuganData.setActive(eyes, false);
        SharinganData.setGenjutsuActive(eyes, false);
        stopSharinganAbilities(player);
        player.level().playSound(null, player, SHARINGAN_DEACTIVATE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable("message.garsario_byakugan.sharingan_hunger_deactivated"), true);
    }

    /**
     * Slowness is removed only when a pending cast was actually cancelled, because the cast is
     * what applied it.
     */
    private static void stopSharinganAbilities(ServerPlayer player) {
        if (PENDING_AMATERASU.remove(player.getUUID()) != null) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        KamuiManager.cancelForCaster(player);
    }

    /**
     * Shared Byakugan shutdown: eyes off, freecam cleared without its own message, then sound and
     * the given message.
     */
    private static void deactivate(ServerPlayer player, ItemStack eyes, String messageKey) {
        ByakuganData.setActive(eyes, false);
        stopFreecam(player, false);
        player.level().playSound(null, player, DEACTIVATE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        player.displayClientMessage(Component.translatable(messageKey), true);
    }

    /**
     * Recharges an inactive Byakugan only with a full food bar (20), adding 5 once per 5 ticks up
     * to the maximum without using food. Example: three below the maximum gives min(max, max + 2),
     * which is the maximum.
     */
    private static void rechargeEyes(ServerPlayer player, ItemStack eyes) {
        if (player.getFoodData().getFoodLevel() < 20 || player.tickCount % CHARGE_UPDATE_INTERVAL_TICKS != 0) {
            return;
        }
        int charge = ByakuganData.getChargeTicks(eyes);
        if (charge >= ByakuganData.MAX_CHARGE_TICKS) {
            return;
        }
        ByakuganData.setChargeTicks(eyes, Math.min(ByakuganData.MAX_CHARGE_TICKS, charge + CHARGE_UPDATE_INTERVAL_TICKS));
    }

    /**
     * Does nothing when no anchor exists, so per-tick calls send no packet unless freecam was on.
     * The message is shown only when notify is true.
     */
    private static void stopFreecam(ServerPlayer player, boolean notify) {
        if (FREECAM_ANCHORS.remove(player.getUUID()) == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new FreecamStatePayload(false));
        if (notify) {
            player.displayClientMessage(Component.translatable("message.garsario_byakugan.freecam_disabled"), true);
        }
    }

    /**
     * Builds an id under the mod namespace; the range is how many blocks away the sound can be
     * heard.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSound(String name, float range) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, name);
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(id, range));
    }

    private record FreecamAnchor(ResourceKey<Level> dimension, Vec3 position) {
    }

    /**
     * Immutable; handlers store a new instance on each change and keep the same combinations array
     * within one challenge. round runs 0 to 2 and progress 0 to 4, and challengeReadyAt is the
     * first game time at which inputs count.
     */
    private record GenjutsuState(UUID ownerId, ResourceKey<Level> dimension, Vec3 position,
                                 float yaw, float pitch, long endsAtGameTime, int challengeId,
                                 int[][] combinations, int round, int progress, long challengeReadyAt) {
    }

    /**
     * entityId is kept so the owner can still be told to unhighlight after the mob can no longer
     * be looked up.
     */
    private record MobGenjutsuState(ResourceKey<Level> dimension, long endsAt, boolean wasNoAi,
                                    UUID ownerId, int entityId) {
    }

    /**
     * triggerAt is when rays start, endsAt when the window closes, and shotSoundPlayed marks
     * whether the shot sound was played.
     */
    private record PendingAmaterasu(ResourceKey<Level> dimension, long triggerAt, long endsAt, boolean shotSoundPlayed) {
    }

    /**
     * originalBlock detects a block replaced before its deadline.
     */
    private record BurningBlock(ResourceKey<Level> dimension, BlockPos pos, Block originalBlock, UUID ownerId) {
    }

    /**
     * Value-equal key used to add and remove fire positions in an owner's set.
     */
    private record OwnedAmaterasuFire(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Next game times at which the burning sound plays and boss damage applies.
     */
    private record AmaterasuBurnState(UUID ownerId, long nextSoundAt, long nextBossDamageAt) {
    }
}
