// Stand-in for the host class net.minecraft.client.KeyMapping: a named key binding with its pending clicks and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.key = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** A key press: one more click for every mapping bound to the key. */
    public static void click(int keyCode) {
        ALL.values().stream().filter(m -> m.key == keyCode).forEach(m -> m.clickCount++);
    }

    /** Holds or releases every mapping bound to the key. */
    public static void set(int keyCode, boolean down) {
        ALL.values().stream().filter(m -> m.key == keyCode).forEach(m -> m.setDown(down));
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }
}
