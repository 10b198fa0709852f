package me.galvilin.filter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Filter extends JavaPlugin implements Listener {
	
	// instances
	public ConfigHandler ch;
	public LogHandler lh;
	public FilterHandler fh;
	
	@Override
	public void onEnable() {

		// create instances and such
		PluginManager pm = Bukkit.getPluginManager();
		// These are the shared handlers returned by the getters; other classes rely on them being
		// set before any event or command arrives.
		ch = new ConfigHandler(this);
		lh = new LogHandler(this);
		fh = new FilterHandler(this);
		
		// register listeners
		pm.registerEvents(this, this);
		pm.registerEvents(new ChatHandler(this), this);
		// A second FilterHandler is registered for join events; it reads config through the
		// plugin's getters, so it shares the same file with fh.
		pm.registerEvents(new FilterHandler(this), this);
		
		// config
		checkDirs();
	}
	
	@Override
	public void onDisable() {
		outputMessage("Saving config.");
		// Needs onEnable to have run first, otherwise ch is null here.
		ch = getConfigHandler();
		ch.reloadConfig();
	}
	
	// output a message to the server console
	public void outputMessage(String msg) {
		System.out.println("[Filter] " + msg);
	}
	
	// check if necessary files and folders exist, and create them if they don't
	public void checkDirs() {
		File logs = new File(this.getDataFolder(), "Logs");
		
		// check logs folder
		if (!logs.exists()) {
			logs.mkdirs();
		}
		
		// check config file
		File configFile = getFile("", "config");
		// Defaults are written only when the file is missing; an existing file is never merged
		// with them.
		if (!configFile.exists()) {
			YamlConfiguration config = getYaml(configFile);
			List<String> words = new ArrayList<String>();
			words.add("add");
			words.add("words");
			words.add("here");
			
			List<String> listeners = new ArrayList<String>();
			listeners.add("msg");
			listeners.add("tell");
			listeners.add("whisper");
			listeners.add("r");
			
			// add default config values
			config.set("filtered words", words);
			config.set("pm listeners", listeners);
			
			// save config
			try {
				config.save(configFile);
			} catch (IOException e) {
				outputMessage("Error saving config.");
				e.printStackTrace();
			}
		}
	}
	
	// main command code
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// get instances and such
		lh = getLogHandler();
		ch = getConfigHandler();
		// only players can use the filter commands
		if (!(sender instanceof Player)) {
			sender.sendMessage("§4[§cFilter§4] §cOnly players can use this command.");
			return true;
		}
		Player p = (Player) sender;
		String cmdName = cmd.getName();
		
		// check command
		if (cmdName.equalsIgnoreCase("filter")) {
			
			// check permission
			if (p.hasPermission("filter.commands") || p.hasPermission("filter.admin")) {
				
				// check command usage
				if (args.length < 1) { // display help menu
					// Operators see the admin help, but the admin sub-commands below check only
					// filter.admin, not op.
					if (p.hasPermission("filter.admin") || p.isOp()) {
						displayAdminHelp(p);
						return true;
					} else {
						displayHelp(p);
						return true;
					}
				}
				
				// set sub-command
				String subcmd = args[0];
				
				// check sub-command and display appropriate response
				if (subcmd.equalsIgnoreCase("list")) { // display a list of filtered words
					List<String> words = ch.filteredWords(); // get list of filtered words
					p.sendMessage("§4[§cFilter§4] §a" + words.size() + " §6Filtered word(s)§7:");
					
					// display each filtered word
					for (int i = 0; i < words.size(); i++) {
						p.sendMessage("§9- §b" + words.get(i));
					}
					
					return true;
					
				} else if (subcmd.equalsIgnoreCase("alerts")) { // toggle filter alerts on or off
					
					fh = getFilterHandler();
					fh.toggleAlerts(p); // toggle alerts on or off and display to user
					return true;
					
				} else if (subcmd.equalsIgnoreCase("lookup")) { // lookup logs based on a keyword
					
					// check command usage
					if (args.length < 2) {
						p.sendMessage("§4[§cFilter§4] §cUsuage: /filter lookup <keyword>");
						return true;
					}
					
					String keyword = args[1]; // get keyword
					lh.listLogs(p, keyword); // list logs that match the keyword
					return true;
					
				} else if (subcmd.equalsIgnoreCase("add")) { // add a filtered word
					
					// check permission
					if (!p.hasPermission("filter.admin")) {
						p.sendMessage("§cNo permission.");
						return true;
					}
					
					// check command usage
					if (args.length < 2) {
						p.sendMessage("§4[§cFilter§4] §cUsuage: /filter add <word>");
						return true;
					}
					
					List<String> words = ch.filteredWords(); // get list of filtered words
					
					// check if the word has already been filtered
					if (words.contains(args[1])) {
						p.sendMessage("§4[§cFilter§4] §c'" + args[1] + "' is already a filtered word.");
						return true;
					}
					
					if (!ch.addWord(args[1])) { // add word to filtered words list
						p.sendMessage("§4[§cFilter§4] §cError saving config.");
						return true;
					}
					p.sendMessage("§4[§cFilter§4] §6Added the word §a'" + args[1] + "' §6to the filtered words list.");
					return true;
					
				} else if (subcmd.equalsIgnoreCase("clearlogs")) { // clear logs with a certain keyword
					
					// check permission
					if (!p.hasPermission("filter.admin")) {
						p.sendMessage("§cNo permission.");
						return true;
					}
					
					// check command usage
					if (args.length < 2) {
						p.sendMessage("§4[§cFilter§4] §cUsuage: /filter clearlogs <keyword>");
						return true;
					}
					
					String keyword = args[1]; // get keyword
					lh.clearLogs(p, keyword); // clear logs
					return true;
					
				} else if (subcmd.equalsIgnoreCase("remove")) { // remove filtered word
					
					// check permission
					if (!p.hasPermission("filter.admin")) {
						p.sendMessage("§cNo permission.");
						return true;
					}
					
					// check command usage
					if (args.length < 2) {
						p.sendMessage("§4[§cFilter§4] §cUsuage: /filter remove <word>");
						return true;
					}
					
					List<String> words = ch.filteredWords(); // get filtered words
					
					// check if the word is actually filtered
					if (!words.contains(args[1])) {
						p.sendMessage("§4[§cFilter§4] §c'" + args[1] + "' is not a filtered word.");
						return true;
					} 
					
					if (!ch.deleteWord(args[1])) { // delete word from filtered words list
						p.sendMessage("§4[§cFilter§4] §cError saving config.");
						return true;
					}
					p.sendMessage("§4[§cFilter§4] §6Removed the word §a'" + args[1] + "' §6from filtered words list.");
					return true;
					
				} else if (subcmd.equalsIgnoreCase("reload")) { // re-save the config file
					
					// check permission
					if (!p.hasPermission("filter.admin")) {
						p.sendMessage("§cNo permission.");
						return true;
					}
					
					// Only re-saves the file; since every read goes to disk, edits made by hand
					// already apply without this.
					ch.reloadConfig(); // re-save config
					p.sendMessage("§4[§cFilter§4] §6Config reloaded.");
					return true;
					
				} else { // send unknown sub-command message 
					p.sendMessage("§4[§cFilter§4] §cUnknown sub-command '" + subcmd + "'.");
					return true;
				}
			} else {
				p.sendMessage("§cNo permission.");
				return true;
			}
		}
		
		// Returns true for any other command name too, so Bukkit never prints the usage message.
		return true;
	}
	
	// display admin help
	public void displayAdminHelp(Player p) {
		p.sendMessage("§4[§cFilter§4] §6Help and Commands§7:");
		p.sendMessage("§6- /filter §alist §9- §bDisplays list of all registered filtered words.");
		p.sendMessage("§6- /filter §aalerts §9- §bToggles filter alerts on or off.");
		p.sendMessage("§6- /filter §alookup <keyword> §9- §bLooks up and displays any logs that contain the keyword provided.");
		p.sendMessage("§6- /filter §aclearlogs <keyword> §9- §bClears all logs that contain the keyword provided.");
		p.sendMessage("§6- /filter §aadd <word> §9- §bAdds word to list of filtered words.");
		p.sendMessage("§6- /filter §aremove <word> §9- §bDeletes word from list of filtered words.");
		p.sendMessage("§6- /filter §areload §9- §bReloads the config.");
		// Depends on lh having been set in onCommand or onEnable before this is called.
		p.sendMessage("§4[§cFilter§4] §9Version §b1.5§7, §6Logs§7: §a" + lh.getTotalLogs());
	}
	
	// display help
	public void displayHelp(Player p) {
		p.sendMessage("§4[§cFilter§4] §6Help and Commands§7:");
		p.sendMessage("§6- /filter §alist §9- §bDisplays list of all registered filtered words.");
		p.sendMessage("§6- /filter §aalerts §9- §bToggles filter alerts on or off.");
		p.sendMessage("§6- /filter §alookup <keyword> §9- §bLooks up and displays any logs that contain the keyword provided.");
		p.sendMessage("§4[§cFilter§4] §6Logs§7: §a" + lh.getTotalLogs());
	}
	
	// get a file
	public File getFile(String path, String fileName) {
		// Builds "<data folder>/<path>/<fileName>.yml"; an empty path points straight at the data
		// folder.
		return new File(this.getDataFolder() + File.separator + path, fileName + ".yml");
	}
	
	// get yml file
	public YamlConfiguration getYaml(File file) {
		return YamlConfiguration.loadConfiguration(file);
	}
	
	// get the current time
	public String getTime() {	
		// 12-hour clock with AM/PM marker, e.g. "03:07:09 PM"; there is no date part.
		SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss a");
		return time.format(new Date());
	}
	
	// get the current date
	public String getDate() {	
		// ISO-style date, e.g. "2000-01-31".
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		return date.format(new Date());
	}
	
	// get config handler
	public ConfigHandler getConfigHandler() {
		return ch;
	}
	
	// get log handler
	public LogHandler getLogHandler() {
		return lh;
	}
	
	// get filter handler
	public FilterHandler getFilterHandler() {
		return fh;
	}
}
