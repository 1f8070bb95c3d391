// Stand-in for a Bukkit server (the Minecraft host is not rebuilt): it loads one plug-in jar as a server does,
// then takes one action a line from standard input (see README) and prints what follows.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File root;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<Player, Inventory> opened = new HashMap<Player, Inventory>();
	private final Set<String> ops = new HashSet<String>();
	// "<player> <permission>" pairs taken away, as a permissions plug-in would
	private final Set<String> denied = new HashSet<String>();
	private JavaPlugin plugin;
	// The server console: a sender that is no player
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	// Reads the jar's plugin.yml, creates its main class in a class loader of its own and enables it
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()), jar, loader);
		// Only onEnable is called here; Bukkit also calls a plug-in's onLoad before enabling it.
		plugin.onEnable();
	}

	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length < 2) {
			print("Unknown action: " + line);
		} else if (words[0].equals("op")) {
			ops.add(words[1]);
		} else if (words[1].equals("deny")) {
			denied.add(words[0] + " " + words[2]);
		} else if (words[1].startsWith("/")) {
			command(words[0].equals("console") ? console : player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else {
			act(player(words[0]), words);
		}
	}

	private void act(Player player, String[] words) {
		String at = words.length > 4 ? words[2] + " " + words[3] + " " + words[4] : null;
		if (!blocks.containsKey(at)) {
			blocks.put(at, new Block());
		}
		Block block = blocks.get(at);
		if ((words[1].equals("click") || words[1].equals("close")) && !opened.containsKey(player)) {
			print(player.getName() + " has no chest open");
			return;
		}
		switch (words[1]) {
		case "place":
			block.setType(words.length > 5 ? Material.valueOf(words[5]) : Material.CHEST);
			pluginManager.callEvent(new BlockPlaceEvent(block, player));
			break;
		case "look":
			player.setTargetBlock(block);
			print(player.getName() + " looks at " + block.getType()
					+ (block.getType() == Material.AIR ? "" : " \"" + ((Chest) block.getState()).getInventory().getTitle() + "\""));
			break;
		case "break":
			BlockBreakEvent breaking = new BlockBreakEvent(block, player);
			pluginManager.callEvent(breaking);
			if (!breaking.isCancelled()) {
				block.setType(Material.AIR);
			}
			print(breaking.isCancelled() ? "break cancelled" : "block broken");
			break;
		case "open":
			Inventory inventory = ((Chest) block.getState()).getInventory();
			opened.put(player, inventory);
			pluginManager.callEvent(new InventoryOpenEvent(inventory, player));
			break;
		case "click":
			InventoryClickEvent click = new InventoryClickEvent(opened.get(player), player);
			pluginManager.callEvent(click);
			print(click.isCancelled() ? "click cancelled" : "click allowed");
			break;
		case "close":
			pluginManager.callEvent(new InventoryCloseEvent(opened.remove(player), player));
			break;
		default:
			print("Unknown action: " + words[1]);
		}
	}

	private void command(CommandSender sender, String name, String[] args) {
		if (plugin.getDescription().getCommands().containsKey(name)) {
			// The boolean returned by onCommand is dropped. When an executor returns false, Bukkit
			// sends the sender the usage text from plugin.yml; this server never does.
			plugin.onCommand(sender, new Command(name), name, args);
		} else {
			print("Unknown command: /" + name);
		}
	}

	private Player player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(this, name));
		}
		return players.get(name);
	}

	// A permission whose declared default is true holds for everyone; op, or one not declared, for operators only
	public boolean hasPermission(String player, String permission) {
		String declared = String.valueOf(plugin.getDescription().getPermissionDefault(permission));
		// Any declared default other than true or false counts as op here. A default such as "not
		// op" therefore grants only operators, the reverse of Bukkit, where it grants
		// non-operators.
		return !denied.contains(player + " " + permission)
				&& (declared.equals("true") || !declared.equals("false") && ops.contains(player));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void print(String line) {
		out.println(line);
	}
}
