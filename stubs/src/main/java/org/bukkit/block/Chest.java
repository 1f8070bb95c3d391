// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.block;

import net.minecraft.server.v1_8_R1.TileEntityChest;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
	// RCP's setTitle reads this field by reflection
	private final TileEntityChest chest;

	public Chest(TileEntityChest chest) {
		this.chest = chest;
	}

	public Inventory getInventory() {
		return new Inventory(this, chest);
	}
}
