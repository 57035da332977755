/*
 * Block entity that records which player a fire block belongs to and the game tick it was
 * assigned, keeps both in the block's saved data, and registers itself with GarsarioByakugan's
 * fire tracking both when it loads and whenever its owner is set.
 */
package gg.garsario.byakugan;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class AmaterasuFireBlockEntity extends BlockEntity {
    private static final String OWNER_TAG = "Owner";
    private static final String CREATED_AT_TAG = "CreatedAt";

    @Nullable
    private UUID owner;
    private long createdAt;

    public AmaterasuFireBlockEntity(BlockPos pos, BlockState state) {
        super(GarsarioByakugan.AMATERASU_FIRE_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Untracking runs before the fields change and tracking runs after, so each call sees one
     * consistent owner; when no level is attached yet, createdAt keeps its previous value, which
     * is 0 on a fresh entity.
     */
    public void setOwner(UUID owner) {
        GarsarioByakugan.untrackAmaterasuFire(this);
        this.owner = owner;
        if (level != null) {
            this.createdAt = level.getGameTime();
        }
        setChanged();
        GarsarioByakugan.trackAmaterasuFire(this);
    }

    public boolean isOwner(UUID playerId) {
        return owner != null && owner.equals(playerId);
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            tag.putUUID(OWNER_TAG, owner);
        }
        // CreatedAt is written even when there is no owner, so loading restores it in either case.
        tag.putLong(CREATED_AT_TAG, createdAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Owner tag loads as null, and a missing CreatedAt reads as 0 through getLong.
        this.owner = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        this.createdAt = tag.getLong(CREATED_AT_TAG);
    }

    @Override
    public void onLoad() {
        GarsarioByakugan.trackAmaterasuFire(this);
    }
}
