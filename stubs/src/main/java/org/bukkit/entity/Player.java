// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Server;
import org.bukkit.block.Block;

public class Player extends HumanEntity {
	private Block target = new Block();

	public Player(Server server, String name) {
		super(server, name);
	}

	// The server sets what the player looks at
	public void setTargetBlock(Block target) {
		this.target = target;
	}

	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		return target;
	}
}
