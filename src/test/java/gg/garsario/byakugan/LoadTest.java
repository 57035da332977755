/*
 * Boots the mod through Host, the same way NeoForge loads it, and checks what it registers. It
 * checks the item and block ids in registration order, the numbers of block entity types, sound
 * events and network payloads, and the combat tab contents. It also checks the default key of each
 * key mapping.
 */
package gg.garsario.byakugan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

class LoadTest {
    @Test
    void hostLoadsTheModAsNeoForgeDoes() {
        Host host = Host.start();

        assertInstanceOf(GarsarioByakugan.class, host.mod);
        // List equality also checks order, so registering the same ids in a different order fails
        // this assertion.
        assertEquals(List.of("garsario_byakugan:byakugan", "garsario_byakugan:sharingan"),
                host.registered(Registries.ITEM).keySet().stream().map(Object::toString).toList());
        assertEquals(List.of("garsario_byakugan:amaterasu_fire", "garsario_byakugan:kamui_block",
                        "garsario_byakugan:kamui_control_block"),
                host.registered(Registries.BLOCK).keySet().stream().map(Object::toString).toList());
        assertEquals(1, host.registered(Registries.BLOCK_ENTITY_TYPE).size());
        assertEquals(12, host.registered(Registries.SOUND_EVENT).size());
        assertEquals(14, Network.PAYLOADS.size());
        // Every payload must report protocol version "10", so changing the version means updating
        // this string.
        assertTrue(Network.PAYLOADS.values().stream().allMatch(payload -> payload.version().equals("10")));
        assertEquals(List.of(GarsarioByakugan.BYAKUGAN.get(), GarsarioByakugan.SHARINGAN.get()),
                host.creativeTabs.get(CreativeModeTabs.COMBAT).stream().map(ItemStack::getItem).toList());
        // The defaults are G, V, B and N in that order; the char casts work because GLFW letter
        // key codes equal the uppercase ASCII codes.
        assertEquals(List.of((int) 'G', (int) 'V', (int) 'B', (int) 'N'),
                host.keyMappings.stream().map(key -> key.getKey()).toList());
    }
}
