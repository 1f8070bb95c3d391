/*
 * Locks chests by storing the lock in each chest's inventory title: a space-separated name list
 * whose first entry is the owner and whose other entries are members. A title of "Chest", in any
 * case, means unlocked. Placing a chest resets its title to "Chest", the lock commands rewrite the
 * title through setTitle, and the break and click handlers read it back with isOwner and isMember.
 * The open and close handlers keep openedChest current, and the click handler only blocks players
 * found in that map.
 */
package me.DordeVia.RCP;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.gravitydevelopment.updater.Updater;
import net.minecraft.server.v1_8_R1.TileEntityChest;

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

public class Main extends JavaPlugin implements Listener
{
	
	/**
	 * Keys are players whose open inventory belongs to a chest or double chest. The value is
	 * always null, and playerClick only checks whether a key is present.
	 */
	final public Map<Player, ArrayList<Block>> openedChest = new HashMap<Player, ArrayList<Block>>();
	final public Map<Player, ArrayList<Block>> names = new HashMap<Player, ArrayList<Block>>();

	/**
	 * Registers this object as the listener for the handlers below and writes the default config
	 * only when config.yml is absent. It then starts the updater unless AutoUpdate is false; a
	 * missing key counts as true.
	 */
	public void onEnable() 
	{     
		//Register events
		getServer().getPluginManager().registerEvents(this, this);
		
		getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion());
		
		File config = new File(this.getDataFolder(), "config.yml");
   		if(!config.exists())
   		{
   			getLogger().warning("Config not found! Creating one for you...");
   			this.saveDefaultConfig();
   			getLogger().info("Successfully created config folder and file.");
   		}
   		
   		if (this.getConfig().getBoolean("AutoUpdate", true) == true)
   		{
            new Updater(this, 68586, this.getFile(), Updater.UpdateType.DEFAULT, true);
        }
   		else
   		{
   			this.getLogger().info("NOT AUTO-UPDATING");
   		}
   		
	}

	
	//Events!
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e)
	{
		Block b = e.getBlock();
		if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
		{
				// Giving each placed chest the title "Chest" makes it count as unlocked in every
				// check below.
				Chest c = (Chest) b.getState();
				setTitle("Chest", c);
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e)
	{
		Block b = e.getBlock();
		Player player = e.getPlayer();
		if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
		{
				Chest c = (Chest) b.getState();
				// Breaking is allowed for unlocked chests, for the owner (the first name in the
				// title) and for holders of rcp.bypass. Members who are not the owner, and
				// everyone else, have the break cancelled.
				if (c.getInventory().getTitle().equalsIgnoreCase("chest"))
				{
					e.setCancelled(false);
				}
				else if (isOwner(c.getInventory().getTitle(), player.getName()) || player.hasPermission("rcp.bypass") )
				{
					player.sendMessage(Messages.removeChest);
					e.setCancelled(false);
				}
				else
				{
					player.sendMessage(Messages.wrongChest);
					e.setCancelled(true);
				}
		}
	}
	
	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e)
	{
		 Player player = (Player)e.getPlayer();
		if (e.getInventory().getHolder() instanceof Chest || e.getInventory().getHolder() instanceof DoubleChest)
		{
			// Marks the player as viewing a chest so playerClick knows the click is inside chest
			// contents; the close handler removes the entry again.
			this.openedChest.put(player, null);
		}
	}
	
	@EventHandler
	public void onInventoryCloseEvent(InventoryCloseEvent e)
	{
		 Player player = (Player)e.getPlayer();
		if (e.getInventory().getHolder() instanceof Chest || e.getInventory().getHolder() instanceof DoubleChest)
		{
			this.openedChest.remove(player);
		}
	}

	@SuppressWarnings("deprecation")
	public void setTitle(String title, Chest c) 
	{
	    try 
	    {
	        // Reaches the server-internal tile entity through the private field named chest on the
	        // Bukkit chest state, passes the title to its a method, then calls update to write the
	        // state back. Any failure is only printed and otherwise ignored, so callers still send
	        // their success message.
	        Field f = c.getClass().getDeclaredField("chest");
	        f.setAccessible(true);
	        TileEntityChest chest = (TileEntityChest) f.get(c);
	        chest.a(title);
	        c.update();
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	}
	
	private boolean isOwner(String title, String name)
	{
		// Example: the title "Owner Guest" splits into ["Owner", "Guest"], so Owner is the owner
		// and Guest is not. The comparison is case-sensitive.
		String[] parts = title.split(" ", -1);
		return parts.length > 0 && parts[0].equals(name);
	}
	
	private boolean isMember(String title, String name)
	{
		// Matches a name at any position, so the owner counts as a member too: "Owner Guest" gives
		// true for both names.
		return Arrays.asList(title.split(" ", -1)).contains(name);
	}
	
	private String removeMember(String title, String name)
	{
		// Rebuilds the list with the removed name left as an empty slot, then trims the ends.
		// "Owner Guest" minus Guest gives "Owner ", then "Owner". "Owner" minus Owner gives "" and
		// falls back to "Chest", which unlocks the chest. Removing Owner from "Owner Guest" leaves
		// "Guest", who then becomes the owner.
		String[] parts = title.split(" ", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				sb.append(" ");
			}
			if (!parts[i].equals(name))
			{
				sb.append(parts[i]);
			}
		}
		String rest = sb.toString().trim();
		return rest.isEmpty() ? "Chest" : rest;
	}
	
	@EventHandler
	public void playerClick(InventoryClickEvent e)
	{
		HumanEntity player = e.getWhoClicked();
		// Cancels only when the clicker is not in the title list, the chest is locked, the clicker
		// lacks rcp.bypass and openedChest has an entry for them. When that entry is missing, the
		// click is explicitly uncancelled; in all other cases the event is left untouched.
		if (!isMember(e.getInventory().getTitle(), player.getName()))
			if (!e.getInventory().getTitle().equalsIgnoreCase("chest") && !player.hasPermission("rcp.bypass"))
			{
				if (this.openedChest.containsKey(player))
				{
					e.setCancelled(true);
				}
				else
				{
					e.setCancelled(false);
				}
			}
	}
	
	
	//Commands
	@SuppressWarnings("unused")
	public boolean onCommand( CommandSender sender, Command cmd, String label, String[] args ) 
	{
	     // Console senders are refused because every subcommand needs the block a player is
	     // looking at.
	     if (!(sender instanceof Player))
	     {
	    	 sender.sendMessage(ChatColor.RED + "Only players can use this command!");
	    	 return true;
	     }
	     Player player = (Player) sender;
	     
	     if ( cmd.getName().equalsIgnoreCase( "rcp" ) ) 
	     {
	    	 
	    	if ( args.length == 0 )
	    	{
	    		player.sendMessage(Messages.badCmd);
	    	}
	    	else if ( args[0].equalsIgnoreCase("lock") )
	    	{
	    		if ( player.hasPermission("rcp.lock") )
	    		{
	    			// Reads the block the player looks at, up to 15 blocks away.
	    			Block b = player.getTargetBlock(null, 15);
	    			if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
	    			{
	    					Chest c = (Chest) b.getState();
	    					// Locking works on an unlocked chest or on one the player already
	    					// owns. In the second case the title is reset to just the owner's
	    					// name, which drops all members.
	    					if (c.getInventory().getTitle().equalsIgnoreCase("chest") || isOwner(c.getInventory().getTitle(), player.getName()))
	    					{
	    						setTitle(player.getName(), c);
	    						player.sendMessage(Messages.lockChest);
	    					}
	    					else
	    					{
	    						player.sendMessage(Messages.chestNotLockedBy);
	    					}
	    			}
	    			else
	    			{
	    				player.sendMessage(Messages.lookAtChest);
	    			}
	    		}
	    		else
	    		{
	    			player.sendMessage(Messages.noPermission);
	    		}
	    	}
	    	else if ( args[0].equalsIgnoreCase("unlock") )
	    	{
	    		if ( player.hasPermission("rcp.unlock") )
	    		{
	    			Block b = player.getTargetBlock(null, 15);
	    			if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
	    			{
	    					Chest c = (Chest) b.getState();
	    					// Only the owner can unlock. Unlocking rewrites the title to "Chest",
	    					// which also clears the member list.
	    					if (isOwner(c.getInventory().getTitle(), player.getName()))
	    					{
	    						setTitle("Chest", c);
	    						player.sendMessage(Messages.unlockChest);
	    					}
	    					else if (c.getInventory().getTitle().equalsIgnoreCase("chest"))
	    					{
	    						player.sendMessage(Messages.chestNotLocked);
	    					}
	    					else
	    					{
	    						player.sendMessage(Messages.chestNotLockedBy);
	    					}
	    			}
	    			else
	    			{
	    				player.sendMessage(Messages.lookAtChest);
	    			}
	    		}
	    		else
	    		{
	    			player.sendMessage(Messages.noPermission);
	    		}
	    	}
	    	else if ( args[0].equalsIgnoreCase("add") )
	    	{
	    		if ( player.hasPermission("rcp.add") )
	    		{
	    			Block b = player.getTargetBlock(null, 15);
	    			if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
	    			{
	    					Chest c = (Chest) b.getState();
	    					// Any listed name, owner or member, may add players. The new name is
	    					// appended without a check, so a name already listed appears twice.
	    					if (isMember(c.getInventory().getTitle(), player.getName()))
	    					{
	    						String cName = c.getInventory().getTitle();
	    						if (args.length == 2)
	    						{
	    							setTitle(cName + " " + args[1], c);
	    							player.sendMessage(Messages.addUser);
		    					}
	    						else
	    						{
	    							player.sendMessage(ChatColor.RED + "Usage: /rcp add <playername>");
	    						}
	    					}
	    					else
	    					{
	    						player.sendMessage(Messages.notAdded);
	    					}
	    			}
	    			else
	    			{
	    				player.sendMessage(Messages.lookAtChest);
	    			}
	    		}
	    		else
	    		{
	    			player.sendMessage(Messages.noPermission);
	    		}
	    	}
	    	else if ( args[0].equalsIgnoreCase("delete") )
	    	{
	    		if ( player.hasPermission("rcp.delete") )
	    		{
	    			Block b = player.getTargetBlock(null, 15);
	    			if (b.getType() == Material.CHEST || b.getType() == Material.TRAPPED_CHEST)
	    			{
	    					Chest c = (Chest) b.getState();
	    					// With a name argument, the owner removes that member. Without one,
	    					// any listed player removes themself, and a player who is not listed
	    					// gets no reply.
	    					if (args.length == 2)
	    					{
	    						if (isOwner(c.getInventory().getTitle(), player.getName()))
	    						{
	    							if (isMember(c.getInventory().getTitle(), args[1]))
	    							{
	    								String cName = c.getInventory().getTitle();
	    								cName = removeMember(cName, args[1]);
			    						setTitle(cName, c);
			    						player.sendMessage(Messages.delUser);
	    							}
	    							else
	    							{
	    								player.sendMessage(Messages.notAdded);
	    							}
	    						}
	    						else
	    						{
	    							player.sendMessage(Messages.chestNotLockedBy);
	    						}
	    					}
	    					else
	    					{
	    						if (isMember(c.getInventory().getTitle(), player.getName()))
	    						{
	    							String cName = c.getInventory().getTitle();
	    							cName = removeMember(cName, player.getName());
	    							setTitle(cName, c);
	    							player.sendMessage(Messages.delSelf);
	    						}
	    					}
	    			}
	    			else
	    			{
	    				player.sendMessage(Messages.lookAtChest);
	    			}
	    		}
	    		else
	    		{
	    			player.sendMessage(Messages.noPermission);
	    		}
	    	}
	    	else
	    	{
	    		player.sendMessage(Messages.badCmd);
	    	}
	  	}
	  	// Returns true in every case, so the server never prints the command's usage text.
	  	return true;
	}
	
}
