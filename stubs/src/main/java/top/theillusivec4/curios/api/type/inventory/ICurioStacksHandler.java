// Stand-in for the host class top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: the slots of one identifier.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
