/*
 * Lets players protect chests by storing ownership in the chest inventory's title. A title of
 * "Chest" marks an unlocked chest. Any other title is a space-separated list of player names,
 * where the first name is the owner and the rest are added players. The block and inventory event
 * handlers read that title to allow or cancel breaking and clicking. The lock, unlock, add and
 * delete commands rewrite the title through setTitle, using hasName, isOwner and removeName to
 * parse it.
 */
package me.DordeVia.RCP;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.gravitydevelopment.updater.Updater;
import net.minecraft.server.v1_7_R3.TileEntityChest;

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

public class ChestProtect extends JavaPlugin implements Listener {

	/**
	 * Keyed by players who currently have a chest inventory open; the stored value is always null,
	 * and playerClick only checks whether a key is present.
	 */
	public final Map<Player, ArrayList<Block>> openedChest = new HashMap<Player, ArrayList<Block>>();
	public final Map<Player, ArrayList<Block>> names = new HashMap<Player, ArrayList<Block>>();

	@Override
	public void onEnable() {
		// Registering this plugin as its own listener is what makes the @EventHandler methods
		// below receive events.
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion());
		// Copying defaults and then saving the default config makes sure the AutoUpdate key
		// exists; getBoolean still falls back to true if it is absent.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();

		if (getConfig().getBoolean("AutoUpdate", true)) {
			new Updater(this, 68586, this.getFile(), Updater.UpdateType.DEFAULT,
					true);
		} else {
			getLogger().info("NOT AUTO UPDATING");
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {	
		Block b = e.getBlock();

		if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {		
			Chest c = (Chest) b.getState();

			// A newly placed chest gets the unlocked marker title, which every check in this class
			// compares case-insensitively.
			setTitle("Chest", c);
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Block b = e.getBlock();
		Player player = e.getPlayer();

		if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {	
			Chest c = (Chest) b.getState();


			// An unlocked chest can be broken by anyone, and a locked one by any listed name, not
			// only the owner; for example, with the title "Steve Alex", Alex may break it.
			if (c.getInventory().getTitle().equalsIgnoreCase("chest")) {
				e.setCancelled(false);
			}
			else if (hasName(c.getInventory().getTitle(), player.getName()))  {
				player.sendMessage(ChatColor.AQUA + "You removed your chest.");
				e.setCancelled(false);
			}
			else {
				player.sendMessage(ChatColor.AQUA + "That is not your chest. HANDS OFF!");
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e) {
		Player player = (Player) e.getPlayer();

		if(e.getInventory().getHolder() instanceof Chest ||
				e.getInventory().getHolder() instanceof DoubleChest) {
			// The entry is removed again when the inventory closes, so a player's key only exists
			// while a chest view is open.
			openedChest.put(player, null);
		}
	}

	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e) {
		Player player = (Player) e.getPlayer();

		if(e.getInventory().getHolder() instanceof Chest ||
				e.getInventory().getHolder() instanceof DoubleChest) {
			openedChest.remove(player);
		}
	}

	// The chest's inventory title holds the owner and added players; it is set on the underlying tile entity via reflection.
	public void setTitle(String title, Chest c) {
		try {
			Field inventoryField = c.getClass().getDeclaredField("chest");
			inventoryField.setAccessible(true);
			TileEntityChest teChest = (TileEntityChest)inventoryField.get(c);
			teChest.a(title);
			c.update();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Trimming first stops a leading empty token, and split on runs of whitespace tolerates
	 * doubled spaces; for example, "Steve  Alex" with "alex" returns true.
	 */
	private boolean hasName(String title, String name) {
		for (String part : title.trim().split("\\s+")) {
			if (!part.isEmpty() && part.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first token counts as the owner, so with the title "Steve Alex", Steve is the owner
	 * and Alex is not.
	 */
	private boolean isOwner(String title, String name) {
		String[] parts = title.trim().split("\\s+");
		return parts.length > 0 && !parts[0].isEmpty() && parts[0].equalsIgnoreCase(name);
	}

	/**
	 * Drops every case-insensitive copy of the name, including duplicates left by /add, and
	 * rejoins the rest with single spaces; if no names remain, it returns the unlocked marker, for
	 * example "Steve" minus steve gives "Chest".
	 */
	private String removeName(String title, String name) {
		StringBuilder sb = new StringBuilder();
		for (String part : title.trim().split("\\s+")) {
			if (part.isEmpty() || part.equalsIgnoreCase(name)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.length() > 0 ? sb.toString() : "Chest";
	}

	@EventHandler
	public void playerClick(InventoryClickEvent e) {
		HumanEntity player = e.getWhoClicked();

		// A click is cancelled only when the title is locked, the clicker is not listed in it, and
		// the clicker has a chest open according to openedChest.
		if (!hasName(e.getInventory().getTitle(), player.getName()) && !e.getInventory().getTitle().equalsIgnoreCase("chest")) {
			if (openedChest.containsKey(player)) {
				e.setCancelled(true);
			} else {
				e.setCancelled(false);
			}
		}
	}


	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;

		if (label.equalsIgnoreCase("lock")) {
			if (player.hasPermission("chestprotect.use")) {

				// A null transparent set means only air is passed through while the command looks
				// up to 15 blocks ahead for the target.
				Block b = player.getTargetBlock(null, 15);

				if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {
					Chest c = (Chest) b.getState();
					// Re-locking by the owner replaces the whole title with just their name, so
					// any added players are dropped.
					if (c.getInventory().getTitle().equalsIgnoreCase("chest") || isOwner(c.getInventory().getTitle(), player.getName())) {
						setTitle(player.getName(), c);
						player.sendMessage(ChatColor.AQUA + "This chest is now locked!");
					} else {
						player.sendMessage(ChatColor.RED + "This chest is not locked by you.");
					}
				}
				else {
					player.sendMessage(ChatColor.RED + "Look at a chest while performing this command.");
				}
			} else {
				player.sendMessage(ChatColor.RED + "Insufficient permissions!");
			}
		}
		else if (label.equalsIgnoreCase("unlock")) {
			if (player.hasPermission("chestprotect.use")) {

				Block b = player.getTargetBlock(null, 15);

				if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {
					Chest c = (Chest) b.getState();

					if (isOwner(c.getInventory().getTitle(), player.getName()) ) {
						

						// Unlocking discards the owner and every added name at once.
						setTitle("Chest", c);
						player.sendMessage(ChatColor.AQUA + "This chest is now unlocked.");
					} else if (c.getInventory().getTitle().equalsIgnoreCase("chest"))  {
						player.sendMessage(ChatColor.RED + "This chest is not locked.");
					} else {
						player.sendMessage(ChatColor.RED + "This chest is not locked by you.");
	
					}
				}
				else {
					player.sendMessage(ChatColor.RED + "Look at a chest while performing this command.");
				}
			} else {
				player.sendMessage(ChatColor.RED + "Insufficient permissions!");
			}
		}
		else if (label.equalsIgnoreCase("add")) {
			if (player.hasPermission("chestprotect.use")) {
				Block b = player.getTargetBlock(null, 15);
	
				if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {
					Chest c = (Chest) b.getState();

					// Any listed player, not only the owner, may add names; the name is appended
					// without a duplicate check.
					if (hasName(c.getInventory().getTitle(), player.getName()) ) {

						String cName = c.getInventory().getTitle();

						if (args.length == 1) {
							setTitle(cName + " " + args[0], c);
							player.sendMessage(ChatColor.AQUA + "Added " + args[0] + " to your chest.");
						}
						else {
							player.sendMessage(ChatColor.RED + "Usage:" + ChatColor.YELLOW + " /add <playername>");
						}
					}
					else {
						player.sendMessage(ChatColor.RED + "Can't alter a chest you are not part of.");
					}
				} else {
					player.sendMessage(ChatColor.RED + "Must look at a chest while performing command!");
				}	

			} else {
				player.sendMessage(ChatColor.RED + "Insufficient permissions!");
			}
		}
		else if (label.equalsIgnoreCase("delete")) {
			if (player.hasPermission("chestprotect.use")) {
				Block b = player.getTargetBlock(null, 15);
	
				if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST) {
					Chest c = (Chest) b.getState();

					// When the owner removes their own name, the next listed name moves to the
					// front and becomes owner; for example, "Steve Alex" minus Steve gives "Alex".
					if (args.length == 1) {
						if (isOwner(c.getInventory().getTitle(), player.getName()) ) {
							if (hasName(c.getInventory().getTitle(), args[0])) {
								String cName = c.getInventory().getTitle();
								cName = removeName(cName, args[0]);
								setTitle(cName, c);
								player.sendMessage(ChatColor.AQUA + "You removed " + args[0] + " from the chest!");
							}
							else {
								player.sendMessage(ChatColor.RED + "Player is not part of the chest.");
							}
						}
						else {
							player.sendMessage(ChatColor.RED + "Can't remove from another players chest.");
						}

					}
					else {
						// With no argument, or more than one, the caller withdraws themselves; an
						// owner withdrawing hands ownership to the next name or reverts the chest
						// to "Chest", and a player who is not listed gets no message.
						if (hasName(c.getInventory().getTitle(), player.getName())) {
							String cName = c.getInventory().getTitle();
							cName = removeName(cName, player.getName());
							setTitle(cName, c);
							player.sendMessage(ChatColor.AQUA + "You withdrew from the chest!");
						}
						
					}
				}
			}
		}
		else {
			player.sendMessage(ChatColor.RED + "Insufficient permissions!");
		}

		// Returning true for every label means Bukkit never prints the command's usage text.
		return true;
	}
}
