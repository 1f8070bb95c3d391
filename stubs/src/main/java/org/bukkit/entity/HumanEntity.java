// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class HumanEntity implements CommandSender {
	private final Server server;
	private final String name;

	public HumanEntity(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return server.hasPermission(name, permission);
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}
}
