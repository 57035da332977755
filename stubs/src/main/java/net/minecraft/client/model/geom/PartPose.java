// Stand-in for the host class net.minecraft.client.model.geom.PartPose: a model part's stored offset and rotation.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
}
