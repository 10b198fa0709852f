package me.galvilin.filter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigHandler {
	
	// instances
	public Filter plugin;
	
	// constructor
	public ConfigHandler(Filter filter) {
		this.plugin = filter;
	}
	
	// get the config file
	public File getConfig() {
		return new File(plugin.getDataFolder(), "config.yml");
	}
	
	// re-save the config
	public void reloadConfig() {
		// Loads and immediately writes back the file; nothing is read into memory, so this only
		// re-normalises the YAML on disk.
		YamlConfiguration config = plugin.getYaml(getConfig());
		
		try {
			config.save(getConfig());
		} catch (IOException e) {
			e.printStackTrace();
			plugin.outputMessage("Error saving config.");
		}
	}
	
	// add a filtered word, false if it could not be saved
	public boolean addWord(String word) {
		// filteredWords loads a fresh copy from disk each call, so changing this list has no
		// effect until it is set and saved below.
		List<String> words = filteredWords(); // get list of filtered words
		// No duplicate check here; the "add" command does that check before calling.
		words.add(word); // add the word to the list
		YamlConfiguration config = plugin.getYaml(getConfig());
		config.set("filtered words", words); // add the new filtered words list to the config
		
		// save config
		try {
			config.save(getConfig());
		} catch (IOException e) {
			e.printStackTrace();
			plugin.outputMessage("Error saving config.");
			return false;
		}
		
		return true;
	}
	
	// delete a filtered word, false if it could not be saved
	public boolean deleteWord(String word) {
		List<String> words = filteredWords(); // get list of filtered words
		// Removes only the first exact, case-sensitive match.
		words.remove(word); // remove the word from the list
		YamlConfiguration config = plugin.getYaml(getConfig());
		config.set("filtered words", words); // add the new filtered words list to the config
		
		// save config
		try {
			config.save(getConfig());
		} catch (IOException e) {
			e.printStackTrace();
			plugin.outputMessage("Error saving config.");
			return false;
		}
		
		return true;
	}
	
	// get commands treated as private messages
	public List<String> pmListeners() {
		YamlConfiguration config = plugin.getYaml(getConfig());
		// Yields an empty list if the key is missing, so no command is then treated as a private
		// message.
		return config.getStringList("pm listeners");
	}
	
	// get filtered words
	public List<String> filteredWords() {
		YamlConfiguration config = plugin.getYaml(getConfig());
		return config.getStringList("filtered words");
	}
}
