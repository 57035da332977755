/*
 * Checks how the eyes move between the vanilla helmet slot and the Curios head slot. A tick moves
 * eyes from the helmet into an empty Curios head slot and clears their active flag. The curio only
 * accepts the head slot, and putting a stack into that slot resets its flag unless it replaces a
 * stack of the same kind. Tooltips show the state in a colour that depends on state and kind,
 * followed by fixed hint lines.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

class WearTest {
    private static IDynamicStackHandler head(ServerPlayer player) {
        // Looks up the player's Curios inventory and its "head" stacks handler; orElseThrow fails
        // the test if either is missing.
        return CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("head").orElseThrow().getStacks();
    }

    private static ItemStack active(Item item) {
        ItemStack stack = new ItemStack(item);
        // A fresh stack with the active flag already set, so each check can see whether slot
        // handling cleared it.
        ByakuganData.setActive(stack, true);
        return stack;
    }

    @Test
    void eyesInTheHelmetSlotMoveInactiveIntoTheCuriosHeadSlot() {
        Game game = new Game();
        ServerPlayer player = game.login("Neji");
        player.setItemSlot(EquipmentSlot.HEAD, active(GarsarioByakugan.BYAKUGAN.get()));
        // One tick is enough for the move from the helmet to the Curios slot.
        game.tick();
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        ItemStack worn = head(player).getStackInSlot(0);
        assertTrue(ByakuganData.isByakugan(worn));
        // The flag is cleared on the way, so moved eyes arrive switched off.
        assertFalse(ByakuganData.isActive(worn));

        // Eyes already worn in curios: the helmet keeps its eyes.
        ItemStack helmet = new ItemStack(GarsarioByakugan.SHARINGAN.get());
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        game.tick();
        // assertSame shows the helmet stack itself stays put, because the Curios head slot is
        // already taken.
        assertSame(helmet, player.getItemBySlot(EquipmentSlot.HEAD));
    }

    @Test
    void onlyTheHeadSlotTakesTheEyesAndOnlyTheSameKindKeepsTheFlag() {
        Game game = new Game();
        ServerPlayer player = game.login("Neji");
        for (Item item : List.of(GarsarioByakugan.BYAKUGAN.get(), GarsarioByakugan.SHARINGAN.get())) {
            ItemStack stack = new ItemStack(item);
            SlotContext ring = new SlotContext("ring", player, 0, false, true);
            ICurioItem curio = (ICurioItem) item;
            // A ring slot is refused by both canEquip and canEquipFromUse.
            assertFalse(curio.canEquip(ring, stack) || curio.canEquipFromUse(ring, stack));
            assertTrue(curio.canEquipFromUse(new SlotContext("head", player, 0, false, true), stack));
        }
        IDynamicStackHandler head = head(player);
        // Curios' head slot takes only items in the curios:head (or curios:curio) item tag.
        Item untagged = new Item(new Item.Properties());
        Game.equip(player, untagged);
        assertTrue(head.getStackInSlot(0).isEmpty());
        ItemStack plain = new ItemStack(untagged);
        // The untagged item is rejected, and the very same stack comes back as the remainder.
        assertSame(plain, head.insertItem(0, plain, false));
        // An active Byakugan goes into the empty slot with nothing left over, but the stored stack
        // is inactive.
        assertTrue(head.insertItem(0, active(GarsarioByakugan.BYAKUGAN.get()), false).isEmpty());
        assertFalse(ByakuganData.isActive(head.getStackInSlot(0)));
        // Byakugan over Byakugan keeps the flag; over a Sharingan it is reset.
        ItemStack swapped = active(GarsarioByakugan.BYAKUGAN.get());
        head.setStackInSlot(0, swapped);
        assertTrue(ByakuganData.isActive(swapped));
        ItemStack other = active(GarsarioByakugan.SHARINGAN.get());
        head.setStackInSlot(0, other);
        assertFalse(ByakuganData.isActive(other));
        ItemStack back = active(GarsarioByakugan.BYAKUGAN.get());
        head.setStackInSlot(0, back);
        // The Byakugan is a different kind from the Sharingan it replaces, so its flag is reset,
        // as the Sharingan's was over a Byakugan.
        assertFalse(ByakuganData.isActive(back));
    }

    private static String lines(ItemStack stack) {
        StringBuilder out = new StringBuilder();
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL)) {
            // Each line is followed by its first format in brackets, so the whole tooltip can be
            // compared as one string.
            out.append(line.getString()).append(" [").append(line.formats.get(0)).append("]\n");
        }
        return out.toString();
    }

    @Test
    void tooltipsShowTheStateInColourAndTheHints() {
        Game game = new Game();
        ServerPlayer player = game.login("Neji");
        ItemStack byakugan = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        ItemStack sharingan = new ItemStack(GarsarioByakugan.SHARINGAN.get());
        String hints = "Press G to activate or deactivate [DARK_GRAY]\n";
        String byakuganHints = hints + "Double-tap Shift to look around freely [DARK_GRAY]\nUses hunger while active [DARK_RED]\n";
        String sharinganHints = hints + "V: genjutsu, B: Amaterasu, N: Kamui [DARK_RED]\n"
                + "Dodges half of the hits from living attackers [GOLD]\n";
        assertEquals("Inactive [GRAY]\n" + byakuganHints, lines(byakugan));
        assertEquals("Inactive [GRAY]\n" + sharinganHints, lines(sharingan));
        // G toggles only the worn Byakugan; the unworn Sharingan has its flag set directly.
        game.tap(GLFW.GLFW_KEY_G);
        ByakuganData.setActive(sharingan, true);
        // The Active colour differs by kind while the hint lines stay the same.
        assertEquals("Active [LIGHT_PURPLE]\n" + byakuganHints, lines(byakugan));
        assertEquals("Active [RED]\n" + sharinganHints, lines(sharingan));
    }
}
