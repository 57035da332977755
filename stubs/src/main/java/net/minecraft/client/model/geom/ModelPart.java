// Stand-in for the host class net.minecraft.client.model.geom.ModelPart: one box of a model with its pose, drawn as six quads.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

/**
 * Holds one box with no children or visible flag; the game's part can hold several cubes and child
 * parts and skips hidden ones.
 */
public final class ModelPart {
    /** Box corner and size in model pixels, relative to the pivot. */
    private final float minX;
    private final float minY;
    private final float minZ;
    private final float sizeX;
    private final float sizeY;
    private final float sizeZ;
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;

    public ModelPart(float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ, PartPose pose) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        loadPose(pose);
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        poseStack.pushPose();
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        poseStack.scale(xScale, yScale, zScale);
        PoseStack.Pose pose = poseStack.last();
        float[] lo = {minX / 16.0F, minY / 16.0F, minZ / 16.0F};
        float[] hi = {(minX + sizeX) / 16.0F, (minY + sizeY) / 16.0F, (minZ + sizeZ) / 16.0F};
        // Each face: the axis it faces along and its side; the four corners walk the other two axes.
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                int a = (axis + 1) % 3;
                int b = (axis + 2) % 3;
                float[] normal = new float[3];
                normal[axis] = side == 0 ? -1.0F : 1.0F;
                for (int corner = 0; corner < 4; corner++) {
                    float[] p = new float[3];
                    p[axis] = side == 0 ? lo[axis] : hi[axis];
                    p[a] = corner == 1 || corner == 2 ? hi[a] : lo[a];
                    p[b] = corner >= 2 ? hi[b] : lo[b];
                    buffer.addVertex(pose, p[0], p[1], p[2])
                            .setColor(color)
                            .setUv(corner == 1 || corner == 2 ? 1.0F : 0.0F, corner >= 2 ? 1.0F : 0.0F)
                            .setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF)
                            .setLight(light)
                            .setNormal(pose, normal[0], normal[1], normal[2]);
                }
            }
        }
        poseStack.popPose();
    }
}
