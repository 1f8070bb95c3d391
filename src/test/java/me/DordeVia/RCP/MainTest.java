/*
 * Runs the compiled plug-in from target/classes inside the Server class, which reads its
 * plugin.yml, enables its main class and then takes one action per line. Each test starts a fresh
 * server rooted in its own temporary folder, so plugins/RCP/config.yml is absent unless the test
 * writes it first. run clears the shared output buffer before acting, so each assertion sees only
 * what those actions printed, with colour codes stripped. The expected strings fix exact messages
 * and chest titles; a locked chest's title lists its owner and members, separated by spaces.
 */
package me.DordeVia.RCP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each part's Main, run as the stand-in server loads it from its plugin.yml
public class MainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The server prints into this buffer; start returns everything written while enabling, and run
	 * resets it first.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Set by start, so every test calls start, directly or through lockedChest, before run.
	 */
	private Server server;

	private String start() throws Exception {
		// Autoflush pushes each println into the buffer at once, and UTF-8 matches the decoding in
		// start and run.
		server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
		// A directory works here as well as a jar, because URLClassLoader accepts a directory URL,
		// so the classes and plugin.yml must already be built.
		server.load(new File("target/classes"));
		return output.toString("UTF-8");
	}

	// A chest at 0 64 0 that alice has locked, and that she, bob and carol look at
	private void lockedChest() throws Exception {
		start();
		// Each look sets only that player's own target block. alice's target stays on 0 64 0 after
		// bob and carol look, so her lock applies to that chest.
		run("alice place 0 64 0", "alice look 0 64 0", "bob look 0 64 0", "carol look 0 64 0", "alice /rcp lock");
	}

	// What the lines print, without colour codes
	private String run(String... lines) throws UnsupportedEncodingException {
		output.reset();
		for (String line : lines) {
			server.run(line);
		}
		// The pattern drops the section sign and the one character after it, so "§7text" becomes
		// "text".
		return output.toString("UTF-8").replaceAll("\u00A7.", "");
	}

	@Test
	public void enableWritesConfigAndStartsUpdater() throws Exception {
		String log = start();
		assertTrue(log, log.contains("[INFO] [RCP] Enabled RCP v1.0"));
		assertTrue(log, log.contains("Config not found! Creating one for you..."));
		assertTrue(log, log.contains("Updater stand-in: no update check made"));
		File config = new File(folder.getRoot(), "plugins/RCP/config.yml");
		// trim removes the line end of the file copied from the jar's config.yml.
		assertEquals("AutoUpdate: true", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void enableWithoutAutoUpdate() throws Exception {
		File config = new File(folder.newFolder("plugins", "RCP"), "config.yml");
		// Written before start, so saveDefaultConfig finds the file and the plug-in reads
		// AutoUpdate as false.
		Files.write(config.toPath(), Collections.singleton("AutoUpdate: false"));
		String log = start();
		assertTrue(log, log.contains("NOT AUTO-UPDATING"));
		assertFalse(log, log.contains("Config not found"));
		assertFalse(log, log.contains("Updater"));
	}

	@Test
	public void placedChestsAreTitledChest() throws Exception {
		start();
		// A new tile entity is named "container.chest", so the title "Chest" is set by the plug-in
		// when the block is placed, for trapped chests too.
		assertEquals("alice looks at CHEST \"Chest\"\nalice looks at TRAPPED_CHEST \"Chest\"\n",
				run("alice place 0 64 0", "alice place 1 64 0 TRAPPED_CHEST", "alice look 0 64 0", "alice look 1 64 0"));
	}

	@Test
	public void lockTitlesChestWithOwner() throws Exception {
		start();
		run("alice place 0 64 0", "alice look 0 64 0", "bob look 0 64 0");
		assertEquals("[alice] [RCP]: This chest is now locked!\nalice looks at CHEST \"alice\"\n",
				run("alice /rcp lock", "alice look 0 64 0"));
		assertEquals("[bob] [RCP]: This chest is not owned by you!\nbob looks at CHEST \"alice\"\n",
				run("bob /rcp lock", "bob look 0 64 0"));
	}

	@Test
	public void unlockByOwnerOnly() throws Exception {
		lockedChest();
		run("alice /rcp add bob");
		// Being added as a member is not enough to unlock; only the owner may.
		assertEquals("[bob] [RCP]: This chest is not owned by you!\n", run("bob /rcp unlock"));
		assertEquals("[alice] [RCP]: This chest is no longer locked!\nbob looks at CHEST \"Chest\"\n",
				run("alice /rcp unlock", "bob look 0 64 0"));
		// After unlocking, the title is back to "Chest" and the chest no longer counts as locked.
		assertEquals("[bob] [RCP]: This chest is not locked!\n", run("bob /rcp unlock"));
	}

	@Test
	public void addByMemberOnly() throws Exception {
		lockedChest();
		assertEquals("[alice] Usage: /rcp add <playername>\n[alice] [RCP]: Added player to your chest!\n",
				run("alice /rcp add", "alice /rcp add bob"));
		// The title shows that names are appended after the owner, separated by a space.
		assertEquals("[carol] [RCP]: You're not part of this chest!\nalice looks at CHEST \"alice bob\"\n",
				run("carol /rcp add dave", "alice look 0 64 0"));
	}

	@Test
	public void deleteByOwnerOrWithdraw() throws Exception {
		lockedChest();
		run("alice /rcp add bob", "alice /rcp add carol");
		assertEquals("[bob] [RCP]: This chest is not owned by you!\n", run("bob /rcp delete carol"));
		assertEquals("[alice] [RCP]: You're not part of this chest!\n", run("alice /rcp delete dave"));
		// The expected title has two spaces: bob's name goes, but the separators around it stay.
		assertEquals("[alice] [RCP]: Deleted player from your chest!\nalice looks at CHEST \"alice  carol\"\n",
				run("alice /rcp delete bob", "alice look 0 64 0"));
		// With no name given, delete removes the sender themself.
		assertEquals("[carol] [RCP]: Removed yourself from the chest!\ncarol looks at CHEST \"alice\"\n",
				run("carol /rcp delete", "carol look 0 64 0"));
	}

	@Test
	public void breakGuard() throws Exception {
		lockedChest();
		// An unlocked chest can be broken by anyone.
		assertEquals("block broken\n", run("alice place 1 64 0", "bob break 1 64 0"));
		assertEquals("[bob] [RCP]: Hey, you! That's not your chest!\nbreak cancelled\nbob looks at CHEST \"alice\"\n",
				run("bob break 0 64 0", "bob look 0 64 0"));
		// As an operator carol may break alice's chest; the block becomes AIR, so look prints no
		// title.
		assertEquals("[carol] [RCP]: You removed your chest.\nblock broken\ncarol looks at AIR\n",
				run("op carol", "carol break 0 64 0", "carol look 0 64 0"));
		// alice still targets the same Block object at 0 64 0, so the new chest is locked without
		// another look.
		run("alice place 0 64 0", "alice /rcp lock");
		assertEquals("[alice] [RCP]: You removed your chest.\nblock broken\n", run("alice break 0 64 0"));
	}

	@Test
	public void takeGuard() throws Exception {
		lockedChest();
		// The click checks membership at click time, so adding bob lets him use the inventory he
		// already has open.
		assertEquals("click cancelled\n[alice] [RCP]: Added player to your chest!\nclick allowed\n", run("bob open 0 64 0", "bob click", "alice /rcp add bob", "bob click"));
		assertEquals("click allowed\nclick allowed\n", run("alice open 0 64 0", "alice click", "op carol", "carol open 0 64 0", "carol click"));
		assertEquals("click allowed\n", run("alice place 1 64 0", "bob open 1 64 0", "bob click"));
	}

	@Test
	public void badCommands() throws Exception {
		start();
		String unknown = "[alice] [RCP]: Unknown command!\n";
		assertEquals(unknown + unknown, run("alice /rcp", "alice /rcp open"));
		assertEquals("[console] Only players can use this command!\n", run("console /rcp lock"));
		// A player who has looked at nothing targets a new AIR block.
		assertEquals("[alice] [RCP]: You must be looking at a chest!\n", run("alice /rcp lock"));
		run("alice place 0 64 0", "alice look 0 64 0");
		for (String word : new String[] { "lock", "unlock", "add", "delete" }) {
			// Each subcommand checks its own rcp.<word> permission, so the denials that build up
			// across the loop don't affect later words.
			assertEquals("[alice] [RCP]: Insufficient permissions!\n", run("alice deny rcp." + word, "alice /rcp " + word + " bob"));
		}
	}
}
