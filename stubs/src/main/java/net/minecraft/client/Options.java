// Stand-in for the host class net.minecraft.client.Options: the client settings and the vanilla key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = key("key.forward", GLFW.GLFW_KEY_W, "movement");
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A, "movement");
    public final KeyMapping keyDown = key("key.back", GLFW.GLFW_KEY_S, "movement");
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D, "movement");
    public final KeyMapping keyJump = key("key.jump", GLFW.GLFW_KEY_SPACE, "movement");
    public final KeyMapping keyShift = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "movement");
    public final KeyMapping keySprint = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "movement");
    public final KeyMapping keyDrop = key("key.drop", GLFW.GLFW_KEY_Q, "inventory");
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", GLFW.GLFW_KEY_F, "inventory");
    public boolean hideGui;
    public int renderDistance = 12;
    public int fov = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, int key, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, "key.categories." + category);
    }

    /**
     * Returns the option as set; the game also caps it at the server's view distance when the
     * server has sent one.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
