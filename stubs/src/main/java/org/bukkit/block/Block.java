// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.block;

import net.minecraft.server.v1_8_R1.TileEntityChest;

import org.bukkit.Material;

// One place in the world: what stands there may change
public class Block {
	private Material type = Material.AIR;
	private TileEntityChest chest;

	// A chest placed here gets a new tile entity
	public void setType(Material type) {
		this.type = type;
		this.chest = type == Material.AIR ? null : new TileEntityChest();
	}

	public Material getType() {
		return type;
	}

	// Each state is new, but a chest's states share the block's one tile entity
	public BlockState getState() {
		return chest == null ? new BlockState() : new Chest(chest);
	}
}
