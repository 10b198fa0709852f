/*
 * Drives the Filter plug-in end to end through StandInServer, which reads plugin.yml, enables the
 * main class and routes each typed line to its listeners and onCommand. Every test types scripted
 * lines through type, then checks the captured output or the files under the temporary data
 * folder. The server is created lazily on the first type call, so files written before that call
 * are what onEnable sees. Output is cleared at each call, so every returned string holds only that
 * call's lines.
 */
package me.galvilin.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;

// each job as the server runs it: plugin.yml, onEnable, the registered listeners and onCommand
class FilterTest {
	
	/**
	 * Alice has filter.admin and filter.alerts but is not an operator, because words[2] is not
	 * "op"; every other word after her name becomes a permission.
	 */
	static final String STAFF = "join Alice filter.admin filter.alerts";
	
	@TempDir
	File folder;
	/**
	 * Shared by every sendMessage and dispatchCommand, since the server prints both to this
	 * stream.
	 */
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;
	
	// type lines into the server, started on first use, and return what they printed
	String type(String... lines) throws Exception {
		if (server == null) {
			server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		}
		// The reset comes after the lazy start, so anything printed while enabling is dropped from
		// the result.
		output.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}
	
	File file(String name) {
		return new File(folder, "plugins/Filter/" + name);
	}
	
	String read(String name) throws IOException {
		File file = file(name);
		// A missing file reads as "", so an assertion against "" also passes when nothing was ever
		// written.
		return file.exists() ? Files.readString(file.toPath()) : "";
	}
	
	String log() throws IOException {
		// Today's log file name is built with the same yyyy-MM-dd pattern, from the current date.
		return read("Logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " log.yml");
	}
	
	String uuid(String name) {
		// The same derivation as StandInPlayer.getUniqueId, so the tests can predict the keys
		// written under alerts.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
	
	@Test
	void enableCreatesLogsAndDefaultConfig() throws Exception {
		// Typing no lines only starts the server, which runs onEnable.
		type();
		assertTrue(file("Logs").isDirectory());
		assertEquals("filtered words:\n- add\n- words\n- here\npm listeners:\n- msg\n- tell\n- whisper\n- r\n", read("config.yml"));
	}
	
	@Test
	void enableKeepsExistingConfig() throws Exception {
		// Creating the data folder before the first type call lets config.yml exist before
		// onEnable runs.
		file("").mkdirs();
		Files.writeString(file("config.yml").toPath(), "filtered words: [bad]\n");
		type();
		assertEquals("filtered words: [bad]\n", read("config.yml"));
	}
	
	@Test
	void joinSetsAlertsOnForStaffOnly() throws Exception {
		type(STAFF, "join Bob");
		assertTrue(read("config.yml").contains("alerts:\n  " + uuid("Alice") + ": true\n"));
		assertFalse(read("config.yml").contains(uuid("Bob")));
	}
	
	@Test
	void chatWithFilteredWordAlertsStaffWithAlertsOnAndLogs() throws Exception {
		// Dave holds filter.alerts but toggles them before Bob chats, and Carol lacks
		// filter.alerts, so only Alice should get the alert.
		String out = type(STAFF, "join Carol filter.commands", "join Dave filter.commands filter.alerts", "Dave: /filter alerts", "join Bob", "Bob: hello there");
		// "hello there" contains no filtered word, so no log file is written yet.
		assertEquals("", log());
		assertFalse(out.contains("[Filter]"));
		out = type("Bob: this has words in it");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §5[§d"));
		assertTrue(out.contains("§5] §eBob§7: §cthis has words in it"));
		assertFalse(out.contains("[Carol] §4"));
		assertFalse(out.contains("[Dave] §4"));
		assertTrue(out.contains("[Carol] <Bob> this has words in it"));
		// The [^]]+ part stands in for the bracketed time stamp, and the single quotes are YAML
		// quoting.
		assertTrue(log().matches("logs:\n- '\\[[^]]+\\] Bob: this has words in it'\n"));
	}
	
	@Test
	void privateMessageWithFilteredWordAlertsAndLogs() throws Exception {
		// "/spawn here" contains "here" but raises no alert and writes no log, so the log holds
		// only the /msg entry, whose text includes the recipient's name.
		String out = type(STAFF, "join Bob", "Bob: /spawn here", "Bob: /msg Alice here you go");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §5[§d"));
		assertTrue(out.contains("§5] §5(§dPM§5) §eBob§7: §cAlice here you go"));
		assertTrue(log().matches("logs:\n- '\\[[^]]+\\] \\(PM\\) Bob: Alice here you go'\n"));
	}
	
	@Test
	void helpDependsOnPermission() throws Exception {
		// Bob's "words" makes one log entry, so the help shows "Logs: 1"; the bare "/filter" is
		// run by the console.
		String out = type(STAFF, "join Olly op", "join Carol filter.commands", "join Bob", "Bob: words", "Olly: /filter", "Carol: /filter", "Bob: /filter", "/filter");
		assertTrue(out.contains("[Olly] §4[§cFilter§4] §9Version §b1.5§7, §6Logs§7: §a1\n"));
		assertTrue(out.contains("[Carol] §4[§cFilter§4] §6Logs§7: §a1\n"));
		assertFalse(out.contains("[Carol] §6- /filter §aadd"));
		assertTrue(out.contains("[Bob] §cNo permission.\n"));
		assertTrue(out.contains("[CONSOLE] §4[§cFilter§4] §cOnly players can use this command.\n"));
	}
	
	@Test
	void listShowsWords() throws Exception {
		String out = type(STAFF, "Alice: /filter list");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §a3 §6Filtered word(s)§7:\n[Alice] §9- §badd\n[Alice] §9- §bwords\n[Alice] §9- §bhere\n"));
	}
	
	@Test
	void alertsToggleOffAndOn() throws Exception {
		String out = type(STAFF, "join Bob", "Alice: /filter alerts", "Bob: words", STAFF, "Bob: words");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Alerts have been toggled §coff§6."));
		assertTrue(read("config.yml").contains(uuid("Alice") + ": false"));
		assertFalse(out.contains("[Alice] §4[§cFilter§4] §5"));
		out = type("Alice: /filter alerts", "Bob: words");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Alerts have been toggled §aon§6."));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §5"));
	}
	
	@Test
	void lookupCountsAndSendsHoverPerPlayer() throws Exception {
		type(STAFF, "join Bob", "join Carl", "join Bobby", "Bob: some words", "Bobby: words too", "Carl: /msg Alice more words", "Bob: here");
		String out = type("Alice: /filter lookup words", "Alice: /filter lookup");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Found §a3 §6log(s) with the keyword §a'words'§6."));
		assertTrue(out.contains("[Alice] §9(§b" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "§9)"));
		// The (?s) flag lets .* span lines, and the JSON is what JsonBuilder joins, sent through
		// the console as a tellraw command.
		assertTrue(out.matches("(?s).*CONSOLE issued server command: /tellraw Alice \\{\"text\":\"§eBob §5\\(§d1§5\\)\",\"hoverEvent\":\\{\"action\":\"show_text\",\"value\":\"§5\\[§d[^\"]+§5\\] §eBob§7: §csome words\"}}\n.*"));
		assertTrue(out.contains("§5] §5(§dPM§5) §eCarl§7: §cAlice more words\"}}"));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §cUsuage: /filter lookup <keyword>"));
	}
	
	@Test
	void addSavesNewWord() throws Exception {
		// Carol's "bad" alerts Alice right after the add, so a new word takes effect at once;
		// Carol lacks filter.admin, so her add is refused.
		String out = type(STAFF, "join Carol filter.commands", "Alice: /filter add bad", "Carol: bad", "Alice: /filter add bad", "Alice: /filter add", "Carol: /filter add worse");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Added the word §a'bad' §6to the filtered words list."));
		assertTrue(read("config.yml").contains("- here\n- bad\n"));
		assertTrue(out.contains("§eCarol§7: §cbad"));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §c'bad' is already a filtered word."));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §cUsuage: /filter add <word>"));
		assertTrue(out.contains("[Carol] §cNo permission."));
	}
	
	@Test
	void removeSavesWithoutWord() throws Exception {
		String out = type(STAFF, "Alice: /filter remove here", "Alice: /filter remove here", "Alice: /filter remove");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Removed the word §a'here' §6from filtered words list."));
		assertTrue(read("config.yml").contains("- words\npm listeners"));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §c'here' is not a filtered word."));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §cUsuage: /filter remove <word>"));
	}
	
	@Test
	void clearlogsRemovesMatchingLines() throws Exception {
		// Two of the three logs contain "words", so only "Bob: here two" is left.
		String out = type(STAFF, "join Bob", "Bob: words one", "Bob: here two", "Bob: words three", "Alice: /filter clearlogs words", "Alice: /filter clearlogs");
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §6Found and cleared §a2 §6log(s) with the keyword §a'words'§6."));
		assertTrue(log().matches("logs:\n- '\\[[^]]+\\] Bob: here two'\n"));
		assertTrue(out.contains("[Alice] §4[§cFilter§4] §cUsuage: /filter clearlogs <keyword>"));
	}
	
	@Test
	void reloadResavesConfig() throws Exception {
		type(STAFF);
		// The file is edited after the server starts, so only the reload can pick up the change.
		Files.writeString(file("config.yml").toPath(), "filtered words: [bad]\n");
		assertTrue(type("Alice: /filter reload").contains("[Alice] §4[§cFilter§4] §6Config reloaded."));
		// Exact equality shows that the reloaded file is saved back in block style, and nothing
		// held from before the edit, such as Alice's alerts entry, is added back.
		assertEquals("filtered words:\n- bad\n", read("config.yml"));
	}
	
	@Test
	void unknownSubCommand() throws Exception {
		assertTrue(type(STAFF, "Alice: /filter foo").contains("[Alice] §4[§cFilter§4] §cUnknown sub-command 'foo'."));
	}
	
	@Test
	void disableSavesConfig() throws Exception {
		type();
		Files.writeString(file("config.yml").toPath(), "filtered words: [bad]\n");
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// onDisable prints to System.out rather than to the server's stream, so System.out is
		// swapped for the time of the stop.
		System.setOut(new PrintStream(printed, true));
		try {
			type("stop");
		} finally {
			// Restoring System.out in finally keeps later tests printing to the console even if
			// stop throws.
			System.setOut(console);
		}
		assertEquals("[Filter] Saving config.\n", printed.toString());
		assertEquals("filtered words:\n- bad\n", read("config.yml"));
	}
}
