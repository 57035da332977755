// Stand-in for the host class net.minecraft.world.level.chunk.LevelChunk: a loaded chunk (the stand-in keeps its blocks in the level).
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
