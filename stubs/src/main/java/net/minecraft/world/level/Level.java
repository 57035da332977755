// Stand-in for the host class net.minecraft.world.level.Level: one dimension's blocks, block entities, entities, time and played sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    /** Every non-air block; absent positions read as air. */
    /** The client level shares its server level's map (single player). */
    public Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Entities by id, in the order they joined. */
    public final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** Every sound played in this level, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    /** Chunks (packed x, z) that were written to or asked for; chunks within viewDistance of a player are loaded too. */
    public final Set<Long> loadedChunks = new HashSet<>();
    public int viewDistance = 10;
    public int minBuildHeight = -64;
    public int maxBuildHeight = 320;
    public BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    public long gameTime;
    protected final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sets a block (replacing its block entity); false outside the build height or when nothing changes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < minBuildHeight || pos.getY() >= maxBuildHeight || getBlockState(pos) == state) {
            return false;
        }
        pos = pos.immutable();
        blockEntities.remove(pos);
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        loadedChunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
            blockEntity.onLoad();
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block (no drops in the stand-in); false if it was air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        if (loadedChunks.contains(chunkKey(chunkX, chunkZ))) {
            return true;
        }
        for (Player player : players()) {
            BlockPos pos = player.blockPosition();
            if (Math.max(Math.abs((pos.getX() >> 4) - chunkX), Math.abs((pos.getZ() >> 4) - chunkZ)) <= viewDistance) {
                return true;
            }
        }
        return false;
    }

    /** Loads the chunk that holds the position, as the server does on demand. */
    public LevelChunk getChunkAt(BlockPos pos) {
        loadedChunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        return new LevelChunk();
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    /** True when no colliding (full-cube) block of a loaded chunk overlaps the box (unloaded chunks collide with nothing). */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = Mth.floor(box.minX); x < box.maxX; x++) {
            for (int y = Mth.floor(box.minY); y < box.maxY; y++) {
                for (int z = Mth.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (hasChunk(x >> 4, z >> 4) && getBlockState(pos).hasCollision() && new AABB(pos).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Entities

    /** Adds the entity after EntityJoinLevelEvent; false if a listener cancelled it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public void playSound(Player except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {
        sounds.add(new PlayedSound(except, source, source.position(), sound, category, volume, pitch));
    }

    /** One game tick: the clock advances, then every entity still here ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
    }

    public record PlayedSound(Player except, Entity source, Vec3 position, SoundEvent sound, SoundSource category,
                              float volume, float pitch) {
    }
}
