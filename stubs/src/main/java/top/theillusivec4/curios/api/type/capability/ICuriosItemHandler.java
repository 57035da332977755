// Stand-in for the host class top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: an entity's curios slots by identifier.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    List<SlotResult> findCurios(String... identifiers);

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
}
