// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player holds the permissions of an op when it is one. What it is sent is kept and printed by the server. */
public class Player extends HumanEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private String actionBar;
    private InventoryView openView;

    public Player(String name, Location location) { super(name, location); }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    @Override public boolean hasPermission(String permission) { return op; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public PlayerInventory getInventory() { return inventory; }

    @Override public void sendMessage(String message) { messages.add(message); Bukkit.getServer().print("[" + getName() + "] " + message); }
    public List<String> getMessages() { return messages; }
    public void sendActionBar(String message) { actionBar = message; Bukkit.getServer().print("[" + getName() + "] action bar: " + message); }
    public String getActionBar() { return actionBar; }

    public InventoryView openInventory(Inventory inventory) { return openView = new InventoryView(inventory, this, inventory.getTitle()); }
    /** The open menu, or the player's own inventory when none is open. */
    public InventoryView getOpenInventory() { return openView != null ? openView : new InventoryView(inventory, this, "Crafting"); }
}
