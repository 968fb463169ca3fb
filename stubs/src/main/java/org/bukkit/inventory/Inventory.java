// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.inventory;

import java.util.HashMap;

/** Numbered slots holding item stacks of up to 64, and the title a view of it shows. */
public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }

    /** Fills similar stacks up to 64, then empty slots, from slot 0; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> rest = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    ItemStack here = slots[slot];
                    if (pass == 0 ? here == null || !here.isSimilar(items[i]) : here != null) continue;
                    if (here == null) { slots[slot] = here = items[i].clone(); here.setAmount(0); }
                    int moved = Math.min(left, 64 - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) { ItemStack over = items[i].clone(); over.setAmount(left); rest.put(i, over); }
        }
        return rest;
    }
}
