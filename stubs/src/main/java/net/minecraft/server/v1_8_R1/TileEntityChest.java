// Stand-in for the Minecraft server's chest tile entity: see v1_7_R3.
package net.minecraft.server.v1_8_R1;

public class TileEntityChest extends net.minecraft.server.v1_7_R4.TileEntityChest {
}
