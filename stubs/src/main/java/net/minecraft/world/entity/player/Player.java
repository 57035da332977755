// Stand-in for the host class net.minecraft.world.entity.player.Player: a named living entity with food, a game mode and shown messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Keeps name, food and game mode as plain fields and records each displayed message in a list.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final FoodData foodData = new FoodData();
    protected GameType gameMode = GameType.SURVIVAL;
    /** Every message shown to this player, in order (overlay = action bar). */
    public final List<ShownMessage> messages = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(new ShownMessage(message, overlay));
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The game still lets damage that bypasses invulnerability, such as the void, hurt
        // creative players, while this stub refuses all of it.
        return !isCreative() && !isSpectator() && super.hurt(source, amount);
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putInt("foodLevel", foodData.getFoodLevel());
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        foodData.setFoodLevel(tag.contains("foodLevel") ? tag.getInt("foodLevel") : 20);
    }

    public record ShownMessage(Component message, boolean overlay) {
    }
}
