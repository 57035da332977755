// Stand-in for the host class net.minecraft.client.Camera: where the view is and where it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;

    /** At the entity's eyes with its rotation; detached views step 4 blocks back (reversed: turned round, in front). */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.detached = detached;
        setRotation(entity.getYRot() + (thirdPersonReverse ? 180.0F : 0.0F),
                thirdPersonReverse ? -entity.getXRot() : entity.getXRot());
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(detached ? eye.subtract(getLookVector().scale(4.0)) : eye);
    }

    private void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        // Turns local +z (the face of a billboard quad) to point back at the viewer.
        rotation.rotationYXZ((float) Math.toRadians(180.0F - yRot), (float) Math.toRadians(-xRot), 0.0F);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getLookVector() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public boolean isDetached() {
        return detached;
    }
}
