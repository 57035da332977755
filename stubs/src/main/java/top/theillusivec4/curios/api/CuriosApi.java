// Stand-in for the host class top.theillusivec4.curios.api.CuriosApi: looks up an entity's curios inventory (kept by standin.Curios).
package top.theillusivec4.curios.api;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import standin.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Curios.inventory(entity);
    }
}
