/*
 * Finds eyes items in a living entity's curios "head" slots and moves eyes that a player still
 * wears in the vanilla helmet slot into those curios slots. findEquipped is the single lookup, and
 * both getEquipped and the migration build on it.
 */
package gg.garsario.byakugan;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class ByakuganCurios {
    public static final String HEAD_SLOT = "head";

    private ByakuganCurios() {
    }

    /**
     * Returns the first head curio holding a Byakugan or Sharingan, or an empty Optional when the
     * entity has no curios inventory or no slot matches.
     */
    public static Optional<SlotResult> findEquipped(LivingEntity entity) {
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(handler -> handler.findCurios(HEAD_SLOT).stream()
                        .filter(result -> ByakuganData.isEyes(result.stack()))
                        .findFirst());
    }

    public static ItemStack getEquipped(LivingEntity entity) {
        return findEquipped(entity).map(SlotResult::stack).orElse(ItemStack.EMPTY);
    }

    // Moves eyes worn in the vanilla helmet slot into the first free curios head slot.
    public static void migrateVanillaHeadSlot(ServerPlayer player) {
        ItemStack legacyEyes = player.getItemBySlot(EquipmentSlot.HEAD);
        // Migration stops when the helmet holds no eyes or eyes are already worn as a curio, so a
        // second pair is not moved in.
        if (!ByakuganData.isEyes(legacyEyes) || !getEquipped(player).isEmpty()) {
            return;
        }

        CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.getStacksHandler(HEAD_SLOT))
                .ifPresent(handler -> {
                    for (int slot = 0; slot < handler.getStacks().getSlots(); slot++) {
                        if (!handler.getStacks().getStackInSlot(slot).isEmpty()) {
                            continue;
                        }

                        // The helmet stack is copied and deactivated before insertion. The helmet
                        // slot is replaced only once at least one item was accepted, so a slot
                        // that rejects the whole stack moves the search on to the next empty slot.
                        // For example, a single helmet item that is fully inserted leaves an empty
                        // remainder in the helmet slot.
                        ItemStack migratedEyes = legacyEyes.copy();
                        ByakuganData.setActive(migratedEyes, false);
                        ItemStack remainder = handler.getStacks().insertItem(slot, migratedEyes, false);
                        if (remainder.getCount() != legacyEyes.getCount()) {
                            player.setItemSlot(EquipmentSlot.HEAD, remainder);
                            return;
                        }
                    }
                });
    }
}
