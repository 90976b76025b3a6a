// Stand-in for the Bukkit/Paper server: a player with 36 slots, a cursor and at most one open view.
package org.bukkit.standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerSlots inventory = new PlayerSlots();
    private boolean online;
    private ItemStack cursor;
    private InventoryView view;

    public StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("Player:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public InventoryView getOpenView() {
        return view;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void sendActionBar(String message) {
        server.print("[" + name + " action bar] " + message);
    }

    @Override
    public World getWorld() {
        // Dropping only prints a line and hands back the stack; nothing is spawned in any world.
        return (location, item) -> {
            server.print("[" + name + "] dropped " + item.getAmount() + " x " + item.getType());
            return () -> item;
        };
    }

    @Override
    public Location getLocation() {
        // Each call gives a fresh default location, not where the player stands.
        return new Location();
    }

    // Into the inventory, and what does not fit onto the ground
    public void give(ItemStack item) {
        inventory.addItem(item).values().forEach(rest -> getWorld().dropItemNaturally(getLocation(), rest));
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return ((StandInInventory) top).getTitle();
            }
        };
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) {
            return;
        }
        server.callEvent(new InventoryCloseEvent(view));
        view = null;
        if (cursor != null) {
            give(cursor);
            cursor = null;
        }
    }

    // Raw slots 0..size-1 are the top inventory, the next 36 the player's own slots; any other is outside
    private Inventory inventoryAt(int rawSlot) {
        int size = openView().getTopInventory().getSize();
        if (rawSlot >= 0 && rawSlot < size) {
            return view.getTopInventory();
        }
        return rawSlot >= size && rawSlot < size + 36 ? inventory : null;
    }

    private int slotOf(int rawSlot) {
        return rawSlot < view.getTopInventory().getSize() ? rawSlot : rawSlot - view.getTopInventory().getSize();
    }

    private InventoryView openView() {
        if (view == null) {
            throw new IllegalStateException(name + " has no inventory open");
        }
        return view;
    }

    // A click that no handler cancels swaps the cursor and the slot, as the game does
    public void click(int rawSlot, boolean rightClick) {
        Inventory clicked = inventoryAt(rawSlot);
        int slot = slotOf(rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, rightClick);
        server.callEvent(event);
        if (!event.isCancelled() && clicked != null) {
            // rightClick only reaches the event: either button swaps the whole stacks, even
            // similar ones, where the game splits, places one or merges.
            ItemStack taken = clicked.getItem(slot);
            clicked.setItem(slot, cursor);
            cursor = taken;
        }
    }

    // A drag that no handler cancels spreads the cursor evenly over the empty or matching slots
    public void drag(Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(openView(), rawSlots);
        server.callEvent(event);
        if (event.isCancelled() || cursor == null) {
            return;
        }
        int each = cursor.getAmount() / rawSlots.size();
        for (int rawSlot : rawSlots) {
            Inventory target = inventoryAt(rawSlot);
            int slot = slotOf(rawSlot);
            ItemStack there = target == null ? null : target.getItem(slot);
            if (target == null || there != null && !there.isSimilar(cursor)) {
                continue;
            }
            ItemStack placed = cursor.clone();
            // No stack limit is kept: the amount is placed even above 64, which the game never
            // allows.
            placed.setAmount(each + (there == null ? 0 : there.getAmount()));
            target.setItem(slot, placed);
            cursor.setAmount(cursor.getAmount() - each);
        }
        if (cursor.getAmount() <= 0) {
            cursor = null;
        }
    }

    private static class PlayerSlots extends StandInInventory implements PlayerInventory {
        PlayerSlots() {
            // Only the 36 storage slots; Bukkit's player inventory also has armour and off-hand
            // slots.
            super(36, "Inventory");
        }
    }
}
