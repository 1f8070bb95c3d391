// Stand-in for the Minecraft server's chest tile entity (the host is not rebuilt): only what RCP and the
// stand-in's inventory call. The v1_7_R4 and v1_8_R1 classes extend this one, so one chest serves all three.
package net.minecraft.server.v1_7_R3;

public class TileEntityChest {
	private String name = "container.chest";

	// Names the chest: its inventory's title
	public void a(String name) {
		this.name = name;
	}

	public String getInventoryName() {
		return name;
	}
}
