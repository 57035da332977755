// Stand-in for the host class net.minecraft.core.HolderLookup: the registry access passed to block entity save/load.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
