/*
 * Holds the chat texts that the command and event handlers send. Each text starts with a shared
 * bracketed prefix in gray and red followed by aqua; error texts switch to red after the prefix.
 * The fields are public static and not final, so assigning one later changes what players see.
 */
package me.DordeVia.RCP;

import org.bukkit.ChatColor;

public class Messages extends Main 
{

	/**
	 * The prefix is joined into every message below when the class initialises, so changing prefix
	 * later does not alter texts already built.
	 */
	public static String prefix = ChatColor.GRAY + "[" + ChatColor.RED + "RCP" + ChatColor.GRAY + "]: " + ChatColor.AQUA;
	public static String removeChest = prefix + "You removed your chest.";
	public static String wrongChest = prefix + "Hey, you! That's not your chest!";
	public static String lockChest = prefix + "This chest is now locked!";
	public static String unlockChest = prefix + "This chest is no longer locked!";
	public static String lookAtChest = prefix + ChatColor.RED + "You must be looking at a chest!";
	public static String chestNotLocked = prefix + ChatColor.RED + "This chest is not locked!";
	public static String chestNotLockedBy = prefix + ChatColor.RED + "This chest is not owned by you!";
	public static String notAdded = prefix + ChatColor.RED + "You're not part of this chest!";
	public static String noPermission = prefix + ChatColor.RED + "Insufficient permissions!";
	public static String addUser = prefix + "Added player to your chest!";
	public static String delUser = prefix + "Deleted player from your chest!";
	public static String delSelf = prefix + "Removed yourself from the chest!";
	public static String badCmd = prefix + ChatColor.RED + "Unknown command!";

}
