// Example: starts the stand-in host with the mod and prints what the mod registered.
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.CreativeModeTabs;

import standin.Host;
import standin.Network;

public class Example {
    public static void main(String[] args) {
        Host host = Host.start();
        System.out.println("Loaded mod " + host.modId + " (" + host.mod.getClass().getName() + ")");
        System.out.println("Items: " + host.registered(Registries.ITEM).keySet());
        System.out.println("Blocks: " + host.registered(Registries.BLOCK).keySet());
        System.out.println("Block entity types: " + host.registered(Registries.BLOCK_ENTITY_TYPE).keySet());
        Map<?, ?> sounds = host.registered(Registries.SOUND_EVENT);
        System.out.println("Sounds (" + sounds.size() + "): " + sounds.keySet());
        System.out.println("Payloads (" + Network.PAYLOADS.size() + "):");
        Network.PAYLOADS.values().forEach(payload -> System.out.println("  " + payload.type().id()
                + " version " + payload.version() + (payload.toServer() ? " to the server" : " to the client")));
        Map<ResourceLocation, Item> items = host.registered(Registries.ITEM);
        System.out.println("Creative tab COMBAT: " + host.creativeTabs.get(CreativeModeTabs.COMBAT).stream()
                .map(stack -> items.entrySet().stream().filter(entry -> entry.getValue() == stack.getItem())
                        .findFirst().orElseThrow().getKey())
                .toList());
        host.keyMappings.forEach(key -> System.out.println("Key " + key.getName() + ": "
                + (char) key.getKey() + " (" + key.getCategory() + ")"));
    }
}
