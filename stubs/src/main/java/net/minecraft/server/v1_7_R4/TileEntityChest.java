// Stand-in for the Minecraft server's chest tile entity: see v1_7_R3.
package net.minecraft.server.v1_7_R4;

public class TileEntityChest extends net.minecraft.server.v1_7_R3.TileEntityChest {
}
