package me.galvilin.filter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LogHandler {
	
	public Filter plugin;
	public JsonBuilder json;
	
	public LogHandler(Filter plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Log a filtered message
	 * 
	 * @param p Player who was filtered
	 * @param msg Message that was filtered
	 */
	public void logFilter(Player p, String msg) {
		String date = plugin.getDate();
		// One file per day: the date decides which file a line goes into, and each call reloads
		// and rewrites that whole file.
		File logsFile = plugin.getFile("Logs", date+" log"); 
		YamlConfiguration logs = plugin.getYaml(logsFile);
		List<String> allLogs = logs.getStringList("logs");
		
		allLogs.add("["+plugin.getTime()+"] "+p.getName()+": "+msg);
		
		logs.set("logs", allLogs);
		try {
			logs.save(logsFile);
		} catch (IOException e) {
			e.printStackTrace();
			// The count reported is the list size including the line that failed to save.
			plugin.outputMessage("Error saving log #"+allLogs.size()+" for "+date+" log.");
			for (Player all : Bukkit.getOnlinePlayers()) {
				if (all.hasPermission("filter.admin")) {
					all.sendMessage("\u00a74[\u00a7cFilter\u00a74] \u00a7cError saving log \u00a75#"+allLogs.size()+" \u00a7cfor \u00a75"+date+" log\u00a7c.");
				}
			}
		}
	}
	
	/**
	 * Log a private message
	 * 
	 * @param p Player who sent the message
	 * @param msg Message that was sent
	 */
	public void logPM(Player p, String msg) {
		String date = plugin.getDate();
		File logsFile = plugin.getFile("Logs", date+" log"); 
		YamlConfiguration logs = plugin.getYaml(logsFile);
		List<String> allLogs = logs.getStringList("logs");
		
		allLogs.add("["+plugin.getTime()+"] (PM) "+p.getName()+": "+msg);
		
		logs.set("logs", allLogs);
		try {
			logs.save(logsFile);
		} catch (IOException e) {
			e.printStackTrace();
			plugin.outputMessage("Error saving log #"+allLogs.size()+" for "+date+" log.");
			for (Player all : Bukkit.getOnlinePlayers()) {
				if (all.hasPermission("filter.admin")) {
					all.sendMessage("\u00a74[\u00a7cFilter\u00a74] \u00a7cError saving log \u00a75#"+allLogs.size()+" \u00a7cfor \u00a75"+date+" log\u00a7c.");
				}
			}
		}
	}
	
	/**
	 * Get the total number of logs created
	 * 
	 * @return int Number of logs
	 */
	public int getTotalLogs() {
		int allLogs = 0;
		File logs = getLogsFile();
		
		// listFiles() is called on every pass and for every index, and returns null if the Logs
		// folder does not exist.
		for (int i = 0; i < logs.listFiles().length; i++) {
			File currentLogsFile = plugin.getFile("Logs", logs.listFiles()[i].getName().replaceAll(".yml", ""));
			YamlConfiguration currentLogs = plugin.getYaml(currentLogsFile);
			List<String> currentLogList = currentLogs.getStringList("logs");
			allLogs = allLogs + currentLogList.size();
		}
		
		return allLogs;
	}
	
	/**
	 * Get the logs directory
	 * 
	 * @return File The logs directory
	 */
	public File getLogsFile() {
		return new File(plugin.getDataFolder(), "Logs");
	}
	
	/**
	 * Converts a log to formatted message
	 * 
	 * @param log The original log
	 * @return String The newly formatted log
	 */
	public String convertLog(String log) {
		// The index offsets below depend on the line layout written by logFilter/logPM: "[H:M:S X]
		// (PM) name: msg". After brackets and colons become spaces, tokens 0-3 are the time parts,
		// 4 is "PM" and 5 the name, so the message starts at token 6. This assumes getTime()
		// yields exactly four space-separated parts once colons are split out.
		if (log.split(" ")[2].equals("(PM)")) {
			String convert = log.replaceAll("\\[", "").replaceAll("\\]", "");
			convert = convert.replaceAll("\\(", "").replaceAll("\\)", "");
			convert = convert.replaceAll(":", " ");
			String[] split = convert.split(" ");
			
			StringBuilder build = new StringBuilder();
			for (int b = 6; b < split.length; b++) {
				build.append(split[b]+" ");
			}
			
			String msg = build.toString().trim();
			
			return "\u00a75[\u00a7d"+split[0]+":"+split[1]+":"+split[2]+" "+split[3]+"\u00a75] \u00a75(\u00a7d"+split[4]+"\u00a75) \u00a7e"+split[5]+"\u00a77: \u00a7c"+msg;
		} else {
			// Same layout without "(PM)", so the name is token 4 and the message starts at token
			// 5.
			String convert = log.replaceAll("\\[", "").replaceAll("\\]", "");
			convert = convert.replaceAll(":", " ");
			String[] split = convert.split(" ");
			
			StringBuilder build = new StringBuilder();
			for (int b = 5; b < split.length; b++) {
				build.append(split[b]+" ");
			}
			
			String msg = build.toString().trim();
			
			return "\u00a75[\u00a7d"+split[0]+":"+split[1]+":"+split[2]+" "+split[3]+"\u00a75] \u00a7e"+split[4]+"\u00a77: \u00a7c"+msg;
		}
	}
	
	/**
	 * Display all logs that contain a certain keyword
	 * 
	 * @param p Player to send logs too
	 * @param key Keyword to display
	 */
	public void listLogs(Player p, String key) {
		List<List<String>> logs = getLogs(key);
		
		int totalLogs = 0;
		for (int i = 0; i < logs.size(); i++) {
			// Each inner list starts with its date header, so one is subtracted per file to count
			// only log lines.
			totalLogs = totalLogs + logs.get(i).size()-1;
		}
		
		p.sendMessage("\u00a74[\u00a7cFilter\u00a74] \u00a76Found \u00a7a"+totalLogs+" \u00a76log(s) with the keyword \u00a7a'"+key+"'\u00a76.");
		p.sendMessage("\u00a74[\u00a7cFilter\u00a74] \u00a76Hover over names to reveal logs.");
		
		for (int i = 0; i < logs.size(); i++) {
			List<String> currentLogs = logs.get(i);
			
			List<String> players = new ArrayList<String>();
			
			p.sendMessage("\u00a79(\u00a7b"+currentLogs.get(0)+"\u00a79)");
			
			for (int a = 1; a < currentLogs.size(); a++) {
				String[] playerSplit = currentLogs.get(a).replaceAll(":", "").split(" ");
				
				String player = null;
				
				// Colons were stripped but brackets kept, so the time occupies tokens 0-1 here and
				// the name sits one token later for PM lines, e.g. "[12:30:05 PM] (PM) Bob: hi"
				// gives "Bob" at index 3.
				if (playerSplit[2].equals("(PM)")) {
					player = playerSplit[3];
				} else {
					player = playerSplit[2];
				}
				
				if (!players.contains(player)) {
					players.add(player);
				}
			}
			
			for (int a = 0; a < players.size(); a++) {
				List<String> playerLogs = new ArrayList<String>();
				
				for (int b = 1; b < currentLogs.size(); b++) {
					// the name follows the time, or the pm marker, and ends with ": "
					String line = currentLogs.get(b);
					int name = line.indexOf("] ") + 2;
					if (line.startsWith(players.get(a) + ": ", name) || line.startsWith("(PM) " + players.get(a) + ": ", name)) {
						playerLogs.add(convertLog(line));
					}
				}
				
				String[] compilePlayerLogs = new String[playerLogs.size()];
				
				for (int c = 0; c < playerLogs.size(); c++) {
					compilePlayerLogs[c] = playerLogs.get(c);
				}
				
				StringBuilder build = new StringBuilder();
				for (int d = 0; d < compilePlayerLogs.length; d++) {
					build.append(compilePlayerLogs[d]+"\n");
				}
				
				String pLogs = build.toString().trim();
				
				String jsonMsg = "\u00a7e"+players.get(a)+" \u00a75(\u00a7d"+playerLogs.size()+"\u00a75)";
				
				JsonBuilder json = new JsonBuilder();
				json.withText(jsonMsg);
				json.withHoverEvent(JsonBuilder.HoverAction.SHOW_TEXT, pLogs);
				
				json.sendJson(p);
			}
		}
	}
	
	/**
	 * Clear all logs containing a certain keyword
	 * 
	 * @param p Player who cleared logs
	 * @param key Keyword
	 */
	public void clearLogs(Player p, String key) {
		File logsFile = getLogsFile();
		
		int clearedLogs = 0;
		
		// Each day's file is loaded, trimmed of matching lines and saved again, so files with no
		// match are rewritten unchanged.
		for (int i = 0; i < logsFile.listFiles().length; i++) {
			File currentLogsFile = plugin.getFile("Logs", logsFile.listFiles()[i].getName().replaceAll(".yml", ""));
			YamlConfiguration currentLogs = plugin.getYaml(currentLogsFile);
			List<String> allLogs = currentLogs.getStringList("logs");
						
			// Walking from the end keeps the index l valid for allLogs while earlier entries are
			// removed. remove(Object) drops the first equal line, which for duplicates removes the
			// same count of lines either way.
			for (int l = currentLogs.getStringList("logs").size()-1; l > -1; l--) {
				if (allLogs.get(l).contains(key)) {
					allLogs.remove(currentLogs.getStringList("logs").get(l));
					clearedLogs++;
				}
			}
			currentLogs.set("logs", allLogs);
			try {
				currentLogs.save(currentLogsFile);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed save only reports to the console; clearedLogs still counts lines from
				// that file.
				plugin.outputMessage("Error saving log file "+currentLogsFile.getName().replaceAll(".yml", "")+".");
			}
		}
		
		p.sendMessage("\u00a74[\u00a7cFilter\u00a74] \u00a76Found and cleared \u00a7a"+clearedLogs+" \u00a76log(s) with the keyword \u00a7a'"+key+"'\u00a76.");
	}
	
	/**
	 * Get all logs containing a certain keyword
	 * 
	 * @param key Keyword
	 * @return List<List<String>> All the logs
	 */
	public List<List<String>> getLogs(String key) {
		List<List<String>> logs = new ArrayList<List<String>>();
		
		File logsFile = getLogsFile();
		
		for (int i = 0; i < logsFile.listFiles().length; i++) {
			// The ".yml" suffix is removed because getFile is handed a base name; replaceAll
			// treats the "." as any character.
			File currentLogsFile = plugin.getFile("Logs", logsFile.listFiles()[i].getName().replaceAll(".yml", ""));
			YamlConfiguration currentLogs = plugin.getYaml(currentLogsFile);
			List<String> currentLogList = new ArrayList<String>();
						
			List<String> allLogs = currentLogs.getStringList("logs");
			
			for (int l = 0; l < allLogs.size(); l++) {
				if (allLogs.get(l).contains(key)) {
					// The date header is added once, just before the first match, so every
					// returned list is either empty (and dropped) or header followed by matches.
					if (!currentLogList.contains(currentLogsFile.getName().replaceAll(" log.yml", ""))) {
						currentLogList.add(currentLogsFile.getName().replaceAll(" log.yml", ""));	
					}
					currentLogList.add(allLogs.get(l));
				}
			}
			
			if (!currentLogList.isEmpty()) {
				logs.add(currentLogList);
			}
		}
		return logs;
	}
}
