// Stand-in for the host class net.minecraft.util.Mth: the small math helpers the mod calls.
package net.minecraft.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Mth {
    public static final Vector3f Y_AXIS = new Vector3f(0.0F, 1.0F, 0.0F);

    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** The twist of a rotation about an axis: its vector part projected on the axis, normalised. */
    public static Quaternionf rotationAroundAxis(Vector3f axis, Quaternionf rotation, Quaternionf result) {
        float projection = axis.dot(rotation.x, rotation.y, rotation.z);
        return result.set(axis.x * projection, axis.y * projection, axis.z * projection, rotation.w).normalize();
    }
}
