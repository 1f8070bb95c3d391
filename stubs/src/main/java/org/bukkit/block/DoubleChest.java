// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
// This server makes no double chests.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
}
