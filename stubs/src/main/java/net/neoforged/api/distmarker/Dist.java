// Stand-in for the host class net.neoforged.api.distmarker.Dist: the two physical sides.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
