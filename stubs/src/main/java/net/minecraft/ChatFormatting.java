// Stand-in for the host class net.minecraft.ChatFormatting: the text colours the mod styles with.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF);

    public final Integer color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
