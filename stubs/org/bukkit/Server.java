// stand-in for the Bukkit API: what a server offers to Bukkit's static calls
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	
	PluginManager getPluginManager();
	
	Collection<? extends Player> getOnlinePlayers();
	
	CommandSender getConsoleSender();
	
	boolean dispatchCommand(CommandSender sender, String commandLine);
}
