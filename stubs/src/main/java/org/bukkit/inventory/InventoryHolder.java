// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.inventory;

public interface InventoryHolder {
}
