// Stand-in for the host class net.minecraft.world.entity.Entity: position, rotation, motion, fire, persistent data and level of a thing in the world.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected final RandomSource random = RandomSource.create();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public float fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private CompoundTag persistentData = new CompoundTag();
    private boolean removed;
    private Entity vehicle;
    private boolean shiftKeyDown;
    private boolean invisible;
    protected boolean wasTouchingWater;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        return Component.translatable("entity." + type.id.replace(':', '.'));
    }

    public Component getDisplayName() {
        return getName();
    }

    // Position and rotation

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Places the entity without interpolation: the old position and rotation are set too. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xOld = position.x;
        yOld = position.y;
        zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.clamp(xRot, -90.0F, 90.0F);
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position);
    }

    // Size and view

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    public float getEyeHeight() {
        return type.eyeHeight;
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xOld, getX()), Mth.lerp(partialTick, yOld, getY()) + getEyeHeight(),
                Mth.lerp(partialTick, zOld, getZ()));
    }

    /** The unit look vector for the pitch and yaw at partialTick (yaw 0 looks south, +z). */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(getViewXRot(partialTick));
        double yaw = Math.toRadians(-getViewYRot(partialTick));
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public EntityAttachments getAttachments() {
        return new EntityAttachments(Map.of(EntityAttachment.NAME_TAG, List.of(new Vec3(0.0D, getBbHeight(), 0.0D))));
    }

    // State flags

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** The glowing flag (the Glowing effect or a command set it in the game). */
    public boolean glowing;

    /** The outline colour: the team's colour, white without a team. */
    public int getTeamColor() {
        // Always white in this stub, which has no teams; in the game an entity on a team whose
        // colour is set returns that colour.
        return 0xFFFFFF;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isSpectator() {
        return false;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    // Fire

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    /** Whether the renderer draws the vanilla flames on this entity. */
    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    // Riding

    public void stopRiding() {
        vehicle = null;
    }

    // Life

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Removes the entity from its level for good. */
    public void discard() {
        removed = true;
        level.entities.remove(id);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** One game tick: remembers the old position and burns down the fire (1 damage every 20 ticks). */
    public void tick() {
        setOldPosAndRot();
        tickCount++;
        // Fire only burns down here; the game's tick also checks water and lava, so in this stub
        // standing in water never puts the fire out.
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    // Teleports

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves the entity, into another level if needed (where it joins as on load); false if refused. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<?> relatives, float yRot, float xRot) {
        if (removed) {
            return false;
        }
        // Here the same object moves to the target level and keeps its id; in the game an entity
        // that is not a player is copied into a new entity in the target level, and this one is
        // removed.
        if (target != level) {
            level.entities.remove(id);
            level = target;
            moveTo(x, y, z, yRot, xRot);
            if (!target.addFreshEntity(this)) {
                removed = true;
                return false;
            }
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    // Saving

    /** Writes what survives an unload or logout: position, rotation, fire, UUID and the persistent data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only these values are written, under these keys; the game stores position and rotation
        // as Pos and Rotation lists and also saves motion, fall distance and more, so motion does
        // not survive a save in this stub.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putInt("Fire", remainingFireTicks);
        tag.putUUID("UUID", uuid);
        tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        remainingFireTicks = tag.getInt("Fire");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        persistentData = tag.getCompound("NeoForgeData").copy();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " id=" + id + " " + position + "]";
    }
}
