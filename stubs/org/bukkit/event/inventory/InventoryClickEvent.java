// Stand-in for the Bukkit/Paper API: a left or right click on a slot of a view, or outside it.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final Inventory clickedInventory;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, boolean rightClick) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return clickedInventory == null ? null : clickedInventory.getItem(slot);
    }

    /**
     * Any click that is not a right click counts as left here, whereas Bukkit's isLeftClick is
     * false for middle, drop and number-key clicks.
     */
    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
