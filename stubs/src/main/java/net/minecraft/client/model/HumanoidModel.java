// Stand-in for the host class net.minecraft.client.model.HumanoidModel: head, hat, body, two arms and two legs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(-4, -8, -4, 8, 8, 8, new PartPose(0, 0, 0, 0, 0, 0));
    public final ModelPart hat = new ModelPart(-4.5F, -8.5F, -4.5F, 9, 9, 9, new PartPose(0, 0, 0, 0, 0, 0));
    public final ModelPart body = new ModelPart(-4, 0, -2, 8, 12, 4, new PartPose(0, 0, 0, 0, 0, 0));
    public final ModelPart rightArm = new ModelPart(-3, -2, -2, 4, 12, 4, new PartPose(-5, 2, 0, 0, 0, 0));
    public final ModelPart leftArm = new ModelPart(-1, -2, -2, 4, 12, 4, new PartPose(5, 2, 0, 0, 0, 0));
    public final ModelPart rightLeg = new ModelPart(-2, 0, -2, 4, 12, 4, new PartPose(-1.9F, 12, 0, 0, 0, 0));
    public final ModelPart leftLeg = new ModelPart(-2, 0, -2, 4, 12, 4, new PartPose(1.9F, 12, 0, 0, 0, 0));

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Parts keep whatever pose callers set: there is no setupAnim to turn the head or swing
        // the limbs as the game's model does.
        for (ModelPart part : List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg)) {
            part.render(poseStack, buffer, packedLight, packedOverlay, color);
        }
    }
}
