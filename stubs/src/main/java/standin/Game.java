// Stand-in host: the game in play, one integrated server and one client in one process, like single player.
package standin;

import static net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.BufferUploader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

public final class Game {
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
    private static final Pattern ENTITY_TAG = Pattern.compile("data/([^/]+)/tags/entity_type/([^/]+)\\.json");
    private static final Pattern LANG = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final double WALK_PER_TICK = 0.2D;

    private record Saved(ResourceKey<Level> dimension, CompoundTag data) {
    }

    private record Tracked(ServerPlayer player, Entity target) {
    }

    public final Host host = Host.start();
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft client = new Minecraft();
    /** The server player whose client this is (the first to log in). */
    public ServerPlayer localPlayer;
    private final Map<String, Saved> saved = new HashMap<>();
    private Set<Tracked> tracked = new HashSet<>();

    /** A new world: the overworld and a level per dimension json the mod ships, and a client with no player yet. */
    public Game() {
        server.createLevel(Level.OVERWORLD);
        for (String resource : host.resourceNames) {
            Matcher dimension = DIMENSION.matcher(resource);
            Matcher tag = ENTITY_TAG.matcher(resource);
            if (dimension.matches()) {
                ServerLevel level = server.createLevel(ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(dimension.group(1), dimension.group(2))));
                // Build heights come from the dimension type when the mod ships it.
                ResourceLocation type = ResourceLocation.parse(host.readJson(resource).get("type").getAsString());
                String typeFile = "data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json";
                if (host.resourceNames.contains(typeFile)) {
                    JsonObject json = host.readJson(typeFile);
                    level.minBuildHeight = json.get("min_y").getAsInt();
                    level.maxBuildHeight = level.minBuildHeight + json.get("height").getAsInt();
                }
            } else if (tag.matches()) {
                TagKey<EntityType<?>> key = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(tag.group(1), tag.group(2)));
                host.readJson(resource).getAsJsonArray("values").forEach(value -> {
                    EntityType<?> type = EntityType.BY_ID.get(value.getAsString());
                    if (type != null) {
                        type.tags.add(key);
                    }
                });
            } else if (LANG.matcher(resource).matches()) {
                host.readJson(resource).entrySet().forEach(e -> Component.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        ServerLifecycleHooks.currentServer = server;
        Network.clientPlayer = null;
        Network.serverPlayerOf = player -> server.getPlayerList().getPlayer(player.getUUID());
        Network.trackers = entity -> tracked.stream().filter(t -> t.target() == entity).map(Tracked::player).toList();
        Network.SENT.clear();
        Network.UNDELIVERED.clear();
        Network.UNDELIVERED_TO_SERVER.clear();
        // A client tick with no player, so the mod's client forgets any earlier session.
        client.tick();
    }

    /** Logs a player in at 0.5 64 0.5 in the overworld, or where it logged out; the first one is this client's. */
    public ServerPlayer login(String name) {
        Saved before = saved.remove(name);
        ServerLevel level = before == null ? server.overworld() : server.getLevel(before.dimension());
        ServerPlayer player = new ServerPlayer(server, level, UUID.randomUUID(), name);
        if (before == null) {
            player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        } else {
            player.load(before.data());
        }
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        if (localPlayer == null) {
            localPlayer = player;
            connectClient();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        updateTracking();
        syncClient();
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.getName().getString(), new Saved(player.level().dimension(), player.saveWithoutId(new CompoundTag())));
        server.getPlayerList().getPlayers().remove(player);
        player.level().entities.remove(player.getId());
        if (player == localPlayer) {
            localPlayer = null;
            client.player = null;
            client.level = null;
            Network.clientPlayer = null;
        }
        updateTracking();
    }

    public Mob spawn(EntityType<Mob> type, Level level, double x, double y, double z) {
        Mob mob = new Mob(type, level);
        mob.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The mob's chunk unloads (the mob is saved and leaves its level), the game runs the ticks, and the chunk loads again:
     * a new instance joins from the saved data and is returned. */
    @SuppressWarnings("unchecked")
    public Mob reload(Mob mob, int ticks) {
        CompoundTag data = mob.saveWithoutId(new CompoundTag());
        mob.discard();
        tick(ticks);
        Mob loaded = new Mob((EntityType<Mob>) mob.getType(), mob.level());
        loaded.load(data);
        mob.level().addFreshEntity(loaded);
        return loaded;
    }

    /** Puts a new stack of the item into the entity's first Curios head slot, as a player placing it on the Curios screen
     * (a stack that the slot refuses stays out). */
    public static ItemStack equip(LivingEntity entity, Item item) {
        ItemStack stack = new ItemStack(item);
        Curios.Slots head = (Curios.Slots) CuriosApi.getCuriosInventory(entity).orElseThrow().getStacksHandler("head").orElseThrow();
        if (head.accepts(0, stack)) {
            head.setStackInSlot(0, stack);
        }
        return stack;
    }

    /** The action-bar messages the player was shown, as text. */
    public static List<String> actionBar(Player player) {
        return player.messages.stream().filter(Player.ShownMessage::overlay).map(m -> m.message().getString()).toList();
    }

    /** One game tick: the server (levels, PlayerTickEvent.Post per player, ServerTickEvent.Post), then the client. */
    public void tick() {
        server.tickServer();
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        updateTracking();
        syncClient();
        client.tick();
        Network.runClientTasks();
        if (client.player != null && localPlayer != null) {
            applyInput(client.player.input);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** A key press: to the open screen, else to the key mappings; then InputEvent.Key. */
    public void press(int key) {
        if (client.screen != null) {
            client.screen.keyPressed(key, 0, 0);
        } else {
            KeyMapping.click(key);
            KeyMapping.set(key, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
        Network.runClientTasks();
    }

    public void release(int key) {
        KeyMapping.set(key, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** Presses and releases a key, then runs a tick so the client reads the click. */
    public void tap(int key) {
        press(key);
        release(key);
        tick();
    }

    /** Text typed into the open screen, one character at a time. */
    public void type(String text) {
        for (char character : text.toCharArray()) {
            client.screen.charTyped(character, 0);
        }
    }

    /** A left click on the open screen at GUI coordinates. */
    public void click(double x, double y) {
        client.screen.mouseClicked(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** The local player's left click on a block: LeftClickBlock START on the client, then the server; uncancelled, it breaks the block. */
    public void leftClickBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(client.player, pos, START)).isCanceled()) {
            return;
        }
        ServerLevel level = localPlayer.serverLevel();
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(localPlayer, pos, START)).isCanceled()
                && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0.0F) {
            level.destroyBlock(pos, true);
        }
    }

    /** The local player's right click with the main hand on a block's face: RightClickBlock and useWithoutItem, client then server. */
    public void rightClickBlock(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(client.player, InteractionHand.MAIN_HAND, pos)).isCanceled()) {
            return;
        }
        client.level.getBlockState(pos).useWithoutItem(client.level, client.player, hit);
        ServerLevel level = localPlayer.serverLevel();
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(localPlayer, InteractionHand.MAIN_HAND, pos)).isCanceled()) {
            level.getBlockState(pos).useWithoutItem(level, localPlayer, hit);
        }
    }

    /** Renders one frame; what it drew stays readable until the next frame. */
    public void frame(float partialTick) {
        client.renderBuffers().bufferSource().drawn.clear();
        BufferUploader.DRAWN.clear();
        client.gameRenderer.render(runsNormally -> partialTick, 0, 0);
    }

    private void connectClient() {
        client.level = new ClientLevel(localPlayer.level().dimension());
        client.level.blocks = localPlayer.level().blocks;
        client.player = new LocalPlayer(client, client.level, localPlayer.getUUID(), localPlayer.getName().getString());
        client.player.setId(localPlayer.getId());
        client.level.entities.put(client.player.getId(), client.player);
        Network.clientPlayer = client.player;
    }

    /** The client's level mirrors the local player's server level: its time and a copy of each entity. */
    private void syncClient() {
        if (localPlayer == null) {
            return;
        }
        if (client.level.dimension() != localPlayer.level().dimension()) {
            connectClient();
        }
        Level from = localPlayer.level();
        client.level.gameTime = from.gameTime;
        client.level.entities.keySet().removeIf(id -> !from.entities.containsKey(id));
        for (Entity entity : List.copyOf(from.entities.values())) {
            Entity copy = client.level.entities.get(entity.getId());
            if (copy == null && (copy = copyOf(entity, client.level)) == null) {
                continue;
            }
            copyState(entity, copy);
        }
    }

    private static Entity copyOf(Entity entity, ClientLevel level) {
        Entity copy;
        if (entity instanceof Player player) {
            copy = new RemotePlayer(level, player.getUUID(), player.getName().getString());
        } else {
            try {
                copy = entity.getClass().getConstructor(EntityType.class, Level.class).newInstance(entity.getType(), level);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        level.entities.put(copy.getId(), copy);
        return copy;
    }

    private static void copyState(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xOld = from.xOld;
        to.yOld = from.yOld;
        to.zOld = from.zOld;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.fallDistance = from.fallDistance;
        to.tickCount = from.tickCount;
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setInvisible(from.isInvisible());
        if (from instanceof LivingEntity living && to instanceof LivingEntity copy) {
            copy.maxHealth = living.maxHealth;
            copy.setHealth(living.getHealth());
            copy.armorValue = living.armorValue;
            copy.yBodyRot = living.yBodyRot;
            copy.yBodyRotO = living.yBodyRotO;
            copy.yHeadRot = living.yHeadRot;
            copy.yHeadRotO = living.yHeadRotO;
            for (MobEffectInstance effect : new ArrayList<>(copy.getActiveEffects())) {
                copy.removeEffect(effect.getEffect());
            }
            living.getActiveEffects().forEach(copy::addEffect);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                copy.setItemSlot(slot, living.getItemBySlot(slot));
            }
            copy.useItem = living.useItem;
            copy.ticksUsingItem = living.ticksUsingItem;
        }
        if (from instanceof Mob mob && to instanceof Mob copy) {
            copy.setNoAi(mob.isNoAi());
        }
        if (from instanceof Player player && to instanceof Player copy) {
            copy.setGameMode(player.getGameMode());
            copy.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel());
        }
    }

    /** The client's movement input moves the local player on the server (walking, sneaking). */
    private void applyInput(Input input) {
        localPlayer.setShiftKeyDown(input.shiftKeyDown);
        if (input.forwardImpulse != 0.0F || input.leftImpulse != 0.0F) {
            double yaw = Math.toRadians(localPlayer.getYRot());
            double dx = -Math.sin(yaw) * input.forwardImpulse + Math.cos(yaw) * input.leftImpulse;
            double dz = Math.cos(yaw) * input.forwardImpulse + Math.sin(yaw) * input.leftImpulse;
            localPlayer.setPos(localPlayer.getX() + dx * WALK_PER_TICK, localPlayer.getY(), localPlayer.getZ() + dz * WALK_PER_TICK);
        }
    }

    /** Each player tracks the entities of its level within its view distance; changes post Start/StopTracking. */
    private void updateTracking() {
        Set<Tracked> now = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            double range = player.level().viewDistance * 16.0D;
            for (Entity entity : player.level().entities.values()) {
                if (entity != player && entity.distanceToSqr(player) <= range * range) {
                    now.add(new Tracked(player, entity));
                }
            }
        }
        for (Tracked gone : tracked) {
            if (!now.contains(gone)) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(gone.player(), gone.target()));
            }
        }
        Set<Tracked> before = tracked;
        tracked = now;
        for (Tracked added : now) {
            if (!before.contains(added)) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(added.player(), added.target()));
            }
        }
    }
}
