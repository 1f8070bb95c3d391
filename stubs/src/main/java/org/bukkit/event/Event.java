// Stand-in for the Bukkit API (no registry serves it): only what RCP calls.
// Every event here can be cancelled: this class stands for Cancellable too.
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
