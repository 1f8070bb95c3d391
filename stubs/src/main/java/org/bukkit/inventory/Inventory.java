// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.inventory;

import net.minecraft.server.v1_7_R3.TileEntityChest;

public class Inventory {
	private final InventoryHolder holder;
	private final TileEntityChest chest;

	public Inventory(InventoryHolder holder, TileEntityChest chest) {
		this.holder = holder;
		this.chest = chest;
	}

	public String getTitle() {
		return chest.getInventoryName();
	}

	public InventoryHolder getHolder() {
		return holder;
	}
}
