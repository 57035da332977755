// Stand-in host: the working curios replacement: slot types from the mod's curios json, one inventory per entity UUID.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Keeps Curios slot data in static maps filled from the mod's json and gives out one inventory per
 * entity UUID that both sides share, whereas Curios keeps a copy per side and syncs it by packets.
 */
public final class Curios {
    /** Slot count per identifier, from data/NS/curios/slots/ID.json ("size", default 1). */
    public static final Map<String, Integer> SLOT_SIZES = new LinkedHashMap<>();
    /** Slot identifiers per entity type id, from data/NS/curios/entities/*.json ("entities", "slots"). */
    public static final Map<String, Set<String>> ENTITY_SLOTS = new LinkedHashMap<>();
    /** Item ids per item tag id, from data/NS/tags/item/PATH.json ("values"); a slot takes curios:ID and curios:curio. */
    public static final Map<String, Set<String>> ITEM_TAGS = new HashMap<>();
    /** Inventories by entity UUID: the client and server copies of a player share one (an instant sync). */
    public static final Map<UUID, Inventory> INVENTORIES = new HashMap<>();

    private Curios() {
    }

    public static void loadSlot(String identifier, JsonObject json) {
        SLOT_SIZES.put(identifier, json.has("size") ? json.get("size").getAsInt() : 1);
    }

    public static void loadEntities(JsonObject json) {
        for (JsonElement entity : json.getAsJsonArray("entities")) {
            String id = entity.getAsString();
            Set<String> slots = ENTITY_SLOTS.computeIfAbsent(id.contains(":") ? id : "minecraft:" + id, k -> new LinkedHashSet<>());
            json.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
        }
    }

    public static void loadItemTag(String tag, JsonObject json) {
        Set<String> items = ITEM_TAGS.computeIfAbsent(tag, k -> new LinkedHashSet<>());
        // Each tag value is read as a plain id string, so a "#" reference stays literal and is not
        // expanded, and an object entry fails, though vanilla tag files allow both.
        json.getAsJsonArray("values").forEach(value -> items.add(value.getAsString()));
    }

    /** Entity type ids are matched by kind: only "minecraft:player" (players) is known here. */
    public static Optional<ICuriosItemHandler> inventory(LivingEntity entity) {
        Set<String> slots = entity instanceof Player ? ENTITY_SLOTS.getOrDefault("minecraft:player", Set.of()) : Set.of();
        if (slots.isEmpty()) {
            return Optional.empty();
        }
        Inventory inventory = INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new Inventory());
        inventory.entity = entity;
        slots.forEach(id -> inventory.handlers.computeIfAbsent(id, k -> new Slots(inventory, k, SLOT_SIZES.getOrDefault(k, 1))));
        return Optional.of(inventory);
    }

    public static final class Inventory implements ICuriosItemHandler {
        public final Map<String, Slots> handlers = new LinkedHashMap<>();
        LivingEntity entity;

        @Override
        public List<SlotResult> findCurios(String... identifiers) {
            List<SlotResult> found = new ArrayList<>();
            for (String id : identifiers) {
                Slots slots = handlers.get(id);
                for (int i = 0; slots != null && i < slots.stacks.length; i++) {
                    if (!slots.stacks[i].isEmpty()) {
                        found.add(new SlotResult(slots.context(i), slots.stacks[i]));
                    }
                }
            }
            return found;
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(handlers.get(identifier));
        }
    }

    /** One identifier's slots; each holds one item. */
    public static final class Slots implements ICurioStacksHandler, IDynamicStackHandler {
        private final Inventory inventory;
        private final String identifier;
        private final ItemStack[] stacks;

        Slots(Inventory inventory, String identifier, int size) {
            this.inventory = inventory;
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.EMPTY);
        }

        SlotContext context(int slot) {
            // The context always reports a non-cosmetic, visible slot, whatever that slot's render
            // toggle would be in Curios.
            return new SlotContext(identifier, inventory.entity, slot, false, true);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        /** As Curios' default validator: the item is tagged curios:ID or curios:curio, and canEquip agrees. */
        public boolean accepts(int slot, ItemStack stack) {
            String item = String.valueOf(Host.start().idOf(Registries.ITEM, stack.getItem()));
            return (ITEM_TAGS.getOrDefault("curios:" + identifier, Set.of()).contains(item)
                    || ITEM_TAGS.getOrDefault("curios:curio", Set.of()).contains(item))
                    && (!(stack.getItem() instanceof ICurioItem curio) || curio.canEquip(context(slot), stack));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !stacks[slot].isEmpty() || !accepts(slot, stack)) {
                return stack;
            }
            if (!simulate) {
                ItemStack one = stack.copy();
                one.setCount(1);
                setStackInSlot(slot, one);
            }
            if (stack.getCount() == 1) {
                return ItemStack.EMPTY;
            }
            ItemStack rest = stack.copy();
            rest.setCount(stack.getCount() - 1);
            return rest;
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            ItemStack previous = stacks[slot];
            stacks[slot] = stack;
            // onEquip fires here at once on each set, whereas Curios detects the change on the
            // wearer's tick and fires it there.
            if (stack != previous && !stack.isEmpty() && stack.getItem() instanceof ICurioItem curio) {
                curio.onEquip(context(slot), previous, stack);
            }
        }
    }
}
