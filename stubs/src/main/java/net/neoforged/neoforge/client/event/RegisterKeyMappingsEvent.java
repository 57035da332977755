// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: collects the key mappings mods register.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** The registered mappings, in order. */
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        if (mappings.stream().anyMatch(m -> m.getName().equals(mapping.getName()))) {
            throw new IllegalArgumentException("Key mapping registered twice: " + mapping.getName());
        }
        mappings.add(mapping);
    }
}
