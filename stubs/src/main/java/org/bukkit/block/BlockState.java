// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.block;

public class BlockState {
	// A state here writes through to its tile entity, so there is nothing left to store
	public boolean update() {
		return true;
	}
}
