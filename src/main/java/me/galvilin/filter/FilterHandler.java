package me.galvilin.filter;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class FilterHandler implements Listener {
	
	// instances
	public Filter plugin;
	public ConfigHandler ch;
	
	// constructor
	public FilterHandler(Filter filter) {
		plugin = filter;
	}
	
	// check player join to set player alerts on by default
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// check permission
		if (p.hasPermission("filter.alerts")) {
			ch = plugin.getConfigHandler();
			String uuid = p.getUniqueId().toString();
			YamlConfiguration config = plugin.getYaml(ch.getConfig());
			
			// set alerts to true by default, if not set already
			if (!config.isSet("alerts." + uuid)) {
				// The UUID is part of a dotted YAML path, so each player becomes a child key under
				// "alerts".
				config.set("alerts." + uuid, true);
				
				try {
					config.save(ch.getConfig());
				} catch (IOException e1) {
					e1.printStackTrace();
					plugin.outputMessage("Error saving config.");
				}
			}
		}
		
		return;
	}
	
	// check whether or not a player has filter alerts toggled on or off
	public boolean hasAlertsEnabled(Player p) {
		ch = plugin.getConfigHandler();
		boolean check = false;
		String uuid = p.getUniqueId().toString();
		// A full config load from disk for each check; filterMessage calls this once for every
		// permitted online player.
		YamlConfiguration config = plugin.getYaml(ch.getConfig());
		
		// check alerts
		if (config.getBoolean("alerts." + uuid)) {
			check = true;
		}
		
		return check;
	}
	
	// toggle filter alerts on or off
	public void toggleAlerts(Player p) {
		ch = plugin.getConfigHandler();
		String uuid = p.getUniqueId().toString();
		YamlConfiguration config = plugin.getYaml(ch.getConfig());
		
		// check if alerts are enabled and toggle them
		if (config.getBoolean("alerts." + uuid)) {
			config.set("alerts." + uuid, false);
			
			// inform the player
			p.sendMessage("§4[§cFilter§4] §6Alerts have been toggled §coff§6.");
			
			// save config
			try {
				config.save(ch.getConfig());
			} catch (IOException e) {
				e.printStackTrace();
				plugin.outputMessage("Error saving config.");
			}
		} else {
			config.set("alerts." + uuid, true);
			
			// inform the player
			p.sendMessage("§4[§cFilter§4] §6Alerts have been toggled §aon§6.");
			
			// save config
			try {
				config.save(ch.getConfig());
			} catch (IOException e) {
				e.printStackTrace();
				plugin.outputMessage("Error saving config.");
			}
		}
		
		return;
	}
	
	// alert on a chat message that has a filtered word
	public void filterMessage(Player p, String msg) {
		
		// inform online players with permission of filtered chat
		for (Player all : Bukkit.getOnlinePlayers()) {
			// Both the permission and the saved toggle are required; losing the permission mutes
			// alerts without clearing the toggle.
			if (all.hasPermission("filter.alerts") && hasAlertsEnabled(all)) {
				all.sendMessage("§4[§cFilter§4] §5[§d" + plugin.getTime() + "§5] §e" + p.getName() + "§7: §c" + msg);
			}
		}
		
		return;
	}
	
	// alert on a private message that has a filtered word
	public void filterPM(Player p, String msg) {
		
		// inform online players with permission of a filtered message
		for (Player all : Bukkit.getOnlinePlayers()) {
			if (all.hasPermission("filter.alerts") && hasAlertsEnabled(all)) {
				all.sendMessage("§4[§cFilter§4] §5[§d" + plugin.getTime() + "§5] §5(§dPM§5) §e" + p.getName() + "§7: §c" + msg);
			}
		}
		
		return;
	}
}
