// Stand-in for the host class net.minecraft.core.Registry: the type a registry key points at (no content here).
package net.minecraft.core;

public interface Registry<T> {
}
