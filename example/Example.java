// Example: starts the stand-in host with the mod, prints what the mod registered, then logs a player
// in wearing a Byakugan, presses G, ticks, and prints what the player was shown.
import java.util.Map;

import gg.garsario.byakugan.ByakuganData;
import gg.garsario.byakugan.GarsarioByakugan;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;
import standin.Game;
import standin.Host;
import standin.Network;

public class Example {
    public static void main(String[] args) {
        // Host.start loads the mod. Each following print reads the map that host.registered
        // returns for one registry and shows its keys.
        Host host = Host.start();
        System.out.println("Loaded mod " + host.modId + " (" + host.mod.getClass().getName() + ")");
        System.out.println("Items: " + host.registered(Registries.ITEM).keySet());
        System.out.println("Blocks: " + host.registered(Registries.BLOCK).keySet());
        System.out.println("Block entity types: " + host.registered(Registries.BLOCK_ENTITY_TYPE).keySet());
        Map<?, ?> sounds = host.registered(Registries.SOUND_EVENT);
        System.out.println("Sounds (" + sounds.size() + "): " + sounds.keySet());
        // Each entry in Network.PAYLOADS carries a type id, a version and a direction flag. The
        // ternary turns toServer into readable text.
        System.out.println("Payloads (" + Network.PAYLOADS.size() + "):");
        Network.PAYLOADS.values().forEach(payload -> System.out.println("  " + payload.type().id()
                + " version " + payload.version() + (payload.toServer() ? " to the server" : " to the client")));
        // The COMBAT tab holds item stacks, so each one is mapped back to its registry id to print
        // item names.
        System.out.println("Creative tab COMBAT: " + host.creativeTabs.get(CreativeModeTabs.COMBAT).stream()
                .map(stack -> host.idOf(Registries.ITEM, stack.getItem())).toList());
        // getKey returns a GLFW key code. Casting it to char prints a letter for letter keys,
        // because GLFW letter codes equal ASCII uppercase: G is 71, which prints as 'G'.
        host.keyMappings.forEach(key -> System.out.println("Key " + key.getName() + ": "
                + (char) key.getKey() + " (" + key.getCategory() + ")"));

        Game game = new Game();
        ServerPlayer player = game.login("Hinata");
        // Keeps the equipped stack, because the charge below is read from the item stack rather
        // than from the player.
        ItemStack eyes = Game.equip(player, GarsarioByakugan.BYAKUGAN.get());
        // The tap presses and releases G. The 100 ticks then run the game logic, and the frame at
        // partial tick 1.0 renders the client, so sounds and the post effect exist before they are
        // printed.
        game.tap(GLFW.GLFW_KEY_G);
        game.tick(100);
        game.frame(1.0F);
        System.out.println("After G and 100 ticks, " + player.getName().getString() + " was shown:");
        Game.actionBar(player).forEach(message -> System.out.println("  action bar: " + message));
        player.getActiveEffects().forEach(effect -> System.out.println("  effect: " + effect));
        System.out.println("  Byakugan charge: " + ByakuganData.getChargeTicks(eyes) + " of " + ByakuganData.MAX_CHARGE_TICKS);
        System.out.println("  food level: " + player.getFoodData().getFoodLevel());
        // Both of these are client state: the sound manager's playing list and the renderer's
        // current post effect, filled in by the frame call above.
        game.client.getSoundManager().playing.forEach(sound -> System.out.println("  playing: " + sound.getLocation()));
        System.out.println("  post effect: " + game.client.gameRenderer.currentEffect().getName());
    }
}
