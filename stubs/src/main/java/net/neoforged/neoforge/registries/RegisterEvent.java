// Stand-in for the host class net.neoforged.neoforge.registries.RegisterEvent: posted by the host on the mod bus once per registry; entries go into the host's map.
package net.neoforged.neoforge.registries;

import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<ResourceLocation, Object> entries;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Map<ResourceLocation, Object> entries) {
        this.registryKey = registryKey;
        this.entries = entries;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> value) {
        if (!registryKey.equals(this.registryKey)) {
            return;
        }
        // Entries go into a plain map rather than a Registry, unlike NeoForge, which registers
        // them into the live registry.
        if (entries.putIfAbsent(name, value.get()) != null) {
            throw new IllegalStateException("Duplicate registration " + name + " in " + registryKey.location());
        }
    }
}
