// stand-in for the Bukkit API: a plug-in's main class
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	
	private File dataFolder;
	
	// set by the server before onEnable
	public void setDataFolder(File folder) {
		dataFolder = folder;
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
