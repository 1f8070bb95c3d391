/*
 * Protects chests by writing their owner and allowed players into the chest's inventory title,
 * which is the only place the lock is stored. Placing a chest sets its title to "Chest", which
 * means unlocked. The /rcp lock, unlock, add and delete commands rewrite the title through
 * setTitle, and they read it as a space-separated name list with isOwner, isListed and removeName.
 * Break and click events check that same list: the first name owns the chest and every listed name
 * may use its slots. openedChest records which players have a chest or double chest open, and
 * clicks by unlisted players are cancelled only while that record exists.
 */
package me.DordeVia.RCP;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.gravitydevelopment.updater.Updater;
import net.minecraft.server.v1_7_R4.TileEntityChest;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	// Creating a Hashmap for when a player opens a chest

	public final Map<Player, ArrayList<Block>> openedChest = new HashMap<Player, ArrayList<Block>>();

	public final Map<Player, ArrayList<Block>> names = new HashMap<Player, ArrayList<Block>>();

	public void onEnable() {

		// Registering Events

		getServer().getPluginManager().registerEvents(this, this);
		// Logging the plugin to console as Enabled with version#

		getLogger().info(
				"Enabled " + this.getDescription().getName() + " v"
						+ this.getDescription().getVersion());

		// Check if config folder exists and if not, create it

		File config = new File(getDataFolder(), "config.yml");
		// If the file does not exist, new config folder and file is created
		// from Resources.

		if (!config.exists()) {
			getLogger().warning("Config not found! Creating one for you...");
			saveDefaultConfig();
			getLogger().info(
					"Successfully created config folder and file.");
		}

		// getBoolean falls back to true when the key is missing, so auto-updating stays on unless
		// the config sets AutoUpdate to false.
		if (this.getConfig().getBoolean("AutoUpdate", true)) {
		new Updater(this, 68586, this.getFile(),
				Updater.UpdateType.DEFAULT, true); // Go download the latest
													// update
		}else{
			getLogger().info("NOT AUTO-UPDATING");
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		Block b = e.getBlock();
		// Every newly placed chest or trapped chest gets the title "Chest", the marker that the
		// rest of the class treats as unlocked.
		if (b.getType() == Material.CHEST
				|| b.getType() == Material.TRAPPED_CHEST) {
			Chest c = (Chest) b.getState();
			setTitle("Chest", c);
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Block b = e.getBlock();
		Player player = e.getPlayer();

		if (b.getType() == Material.CHEST
				|| b.getType() == Material.TRAPPED_CHEST) {
			Chest c = (Chest) b.getState();
			// Anyone may break an unlocked chest, whose title matches "chest" in any case.
			// Otherwise only the owner or a holder of rcp.bypass may break it, so other listed
			// players are refused.
			if (c.getInventory().getTitle().equalsIgnoreCase("chest")) {
				e.setCancelled(false);
			} else {
				if (isOwner(c.getInventory().getTitle(), player.getName())
						|| player.hasPermission("rcp.bypass")) {
					player.sendMessage(MessageBank.removeChest);
					e.setCancelled(false);
				} else {
					player.sendMessage(MessageBank.wrongChest);
					e.setCancelled(true);
				}
			}

		}

	}

	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e) {
		Player player = (Player) e.getPlayer();
		if (e.getInventory().getHolder() instanceof Chest
				|| e.getInventory().getHolder() instanceof DoubleChest) {
			// Only the key matters here: the value is stored as null, and playerClick reads the
			// map only with containsKey.
			openedChest.put(player, null);
		}
	}

	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e) {
		Player player = (Player) e.getPlayer();
		if (e.getInventory().getHolder() instanceof Chest
				|| e.getInventory().getHolder() instanceof DoubleChest) {
			// Removing the entry on close lets clicks made outside an open chest pass playerClick
			// again.
			openedChest.remove(player);
		}
	}

	// Renames the chest's tile entity through reflection; the title holds the lock owner and added players
	public void setTitle(String title, Chest c) {
		try {
			// Reads the private "chest" field of the chest state to reach the server tile entity,
			// passes the title to its method a, then writes the state back with update(). Any
			// failure is printed and not rethrown, so callers still send their success message.
			Field inventoryField = c.getClass().getDeclaredField("chest");
			inventoryField.setAccessible(true);
			TileEntityChest teChest = (TileEntityChest) inventoryField.get(c);
			teChest.a(title);
			c.update();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// The first space-separated name in the title is the lock owner
	private static boolean isOwner(String title, String name) {
		// The -1 limit keeps trailing empty entries. Matching uses equals, so it is
		// case-sensitive, unlike the "chest" checks. For example, "Alex Sam" has owner "Alex".
		String[] parts = title.split(" ", -1);
		return parts.length > 0 && parts[0].equals(name);
	}

	// True if the name appears as a whole entry in the title
	private static boolean isListed(String title, String name) {
		for (String part : title.split(" ", -1)) {
			if (part.equals(name)) {
				return true;
			}
		}
		return false;
	}

	// Blanks every whole entry of the title equal to the name; the next name
	// takes a blanked owner's place, and a title left empty unlocks the chest
	private static String removeName(String title, String name) {
		// Example: removing "Sam" from "Alex Sam Kim" builds "Alex  Kim", keeping the double
		// space. Removing "Alex" from "Alex Sam" gives " Sam", which is trimmed to "Sam", the new
		// owner. Removing "Alex" from "Alex" gives "", which becomes "Chest".
		String[] parts = title.split(" ", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			if (!parts[i].equals(name)) {
				sb.append(parts[i]);
			}
		}
		String rest = sb.toString().trim();
		return rest.isEmpty() ? "Chest" : rest;
	}

	@EventHandler
	public void playerClick(InventoryClickEvent e) {
		HumanEntity player = e.getWhoClicked();

		// The click is cancelled only when all of these hold: the clicker is unlisted, the title
		// is not "Chest", the clicker lacks rcp.bypass, and openedChest holds them. The title
		// checked is the clicked inventory's own.
		if (!isListed(e.getInventory().getTitle(), player.getName())
				&& !e.getInventory().getTitle().equalsIgnoreCase("chest")
				&& !player.hasPermission("rcp.bypass")) {
			if (openedChest.containsKey(player)) {
				e.setCancelled(true);
			} else {
				e.setCancelled(false);
			}
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Commands need a target block, so non-players are refused before the cast below.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("rcp")) {

			if (args.length == 0) {
				player.sendMessage(MessageBank.badCmd);
				// Returning false makes Bukkit also show the command's usage text.
				return false;
			}

			// LOCKING CHESTS
			if (args[0].equalsIgnoreCase("lock")) {
				if (player.hasPermission("rcp.lock")) {
					// A null transparency set with a range of 15 gives the first non-air block the
					// player is looking at, within 15 blocks.
					Block b = player.getTargetBlock(null, 15);
					if (b.getType() == Material.CHEST
							|| b.getType() == Material.TRAPPED_CHEST) {
						Chest c = (Chest) b.getState();

						// Locking replaces the whole title with the player's name, so relocking an
						// owned chest drops its added players.
						if (c.getInventory().getTitle().equalsIgnoreCase("chest")
								|| isOwner(c.getInventory().getTitle(), player.getName())) {
							setTitle(player.getName(), c);
							player.sendMessage(MessageBank.lockChest);
						} else {
							player.sendMessage(MessageBank.chestNotLockedBy);
						}
					} else {
						player.sendMessage(MessageBank.lookAtChest);
					}

					// UNLOCKING CHESTS
				} else
					player.sendMessage(MessageBank.noPermission);
			} else if (args[0].equalsIgnoreCase("unlock")) {
				if (player.hasPermission("rcp.unlock")) {
					Block b = player.getTargetBlock(null, 15);
					if (b.getType() == Material.CHEST
							|| b.getType() == Material.TRAPPED_CHEST) {
						Chest c = (Chest) b.getState();
						// Only the owner may unlock. An unlocked chest and a chest with another
						// owner get different refusal messages.
						if (isOwner(c.getInventory().getTitle(),
								player.getName())) {
							setTitle("Chest", c);
							player.sendMessage(MessageBank.unlockChest);
						} else if (c.getInventory().getTitle()
								.equalsIgnoreCase("chest")) {
							player.sendMessage(MessageBank.chestNotLocked);
						} else {
							player.sendMessage(MessageBank.chestNotLockedBy);
						}
					} else {
						player.sendMessage(MessageBank.lookAtChest);
					}
					// ADD PLAYER TO CHEST
				} else
					player.sendMessage(MessageBank.noPermission);
			} else if (args[0].equalsIgnoreCase("add")) {
				if (player.hasPermission("rcp.add")) {
					Block b = player.getTargetBlock(null, 15);
					if (b.getType() == Material.CHEST
							|| b.getType() == Material.TRAPPED_CHEST) {
						Chest c = (Chest) b.getState();
						// Any listed player, not only the owner, may add a name, which is appended
						// after a space. For example, "Alex" plus "Sam" gives "Alex Sam".
						if (isListed(c.getInventory().getTitle(),
								player.getName())) {
							String cName = c.getInventory().getTitle();
							if (args.length == 2) {
								setTitle(cName + " " + args[1], c);
								player.sendMessage(MessageBank.addUser);
							} else {
								player.sendMessage(ChatColor.RED
										+ "Usage: /rcp add <playername>");
							}
						} else {
							player.sendMessage(MessageBank.notAdded);
						}
					} else {
						player.sendMessage(MessageBank.lookAtChest);
					}

					// REMOVE PLAYER FROM CHEST
				} else
					player.sendMessage(MessageBank.noPermission);
			} else if (args[0].equalsIgnoreCase("delete")) {
				if (player.hasPermission("rcp.delete")) {
					Block b = player.getTargetBlock(null, 15);
					if (b.getType() == Material.CHEST
							|| b.getType() == Material.TRAPPED_CHEST) {
						Chest c = (Chest) b.getState();
						// With a name argument, only the owner may remove that name. Without one,
						// a listed player removes themself, and an unlisted player gets no
						// message.
						if (args.length == 2) {
							if (isOwner(c.getInventory().getTitle(),
									player.getName())) {
								if (isListed(c.getInventory().getTitle(),
										args[1])) {
									String cName = c.getInventory().getTitle();
									cName = removeName(cName, args[1]);
									setTitle(cName, c);
									player.sendMessage(MessageBank.delUser);
								} else {
									player.sendMessage(MessageBank.notAdded);
								}
							} else {
								player.sendMessage(MessageBank.chestNotLockedBy);
							}
						} else {
							if (isListed(c.getInventory().getTitle(),
									player.getName())) {
								String cName = c.getInventory().getTitle();
								cName = removeName(cName, player.getName());
								setTitle(cName, c);
								player.sendMessage(MessageBank.delSelf);
							}
						}
					} else {
						player.sendMessage(MessageBank.lookAtChest);
					}
				} else {
					player.sendMessage(MessageBank.noPermission);
				}
			} else {
				player.sendMessage(MessageBank.badCmd);
			}
		}
		// Every path past the empty-argument check returns true, so Bukkit prints no usage text.
		return true;
	}

}
