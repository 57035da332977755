// Stand-in for the host class net.minecraft.world.level.block.SoundType: the sound set of a block.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");

    public final String name;

    private SoundType(String name) {
        this.name = name;
    }
}
