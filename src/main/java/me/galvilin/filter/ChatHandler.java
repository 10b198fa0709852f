package me.galvilin.filter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ChatHandler implements Listener {
	
	// instances
    public Filter plugin;
    public FilterHandler fh;
    public LogHandler lh;
    public ConfigHandler ch;
    
    // constructor
	public ChatHandler(Filter filter) {
		plugin = filter;
	}

	// listener for player chat
	@EventHandler
	public void chatListener(AsyncPlayerChatEvent e) {
		
		// get instances and such
		fh = new FilterHandler(plugin);
		lh = new LogHandler(plugin);
		ch = new ConfigHandler(plugin);
		Player p = e.getPlayer();
		String msg = e.getMessage(); // get chat message
	    String[] formatMsg = msg.split(" "); // split arguments into string array
	    
	    // loop through each word and check if the word is filtered
	    for (int i = 0; i < formatMsg.length; i++) {
	    	// Matching is exact and case-sensitive on space-separated words, so "Word" or "word!"
	    	// does not match "word"; the config is re-read from disk for every word checked.
	    	if (ch.filteredWords().contains(formatMsg[i])) {
	    		// The message is only reported and logged; the event is never cancelled, so it
	    		// still reaches chat.
	    		fh.filterMessage(p, msg); // alert about the message
	    		lh.logFilter(p, msg); // log the message
	    		return;
	    	}
	    }
	}
	
	// listener for player commands
	@EventHandler
	public void commandListener(PlayerCommandPreprocessEvent e) {
		
		// get instances and such
		fh = new FilterHandler(plugin);
		lh = new LogHandler(plugin);
		ch = new ConfigHandler(plugin);
		Player p = e.getPlayer();
		// Every "/" is stripped, not just the leading one, so "/msg a/b" becomes "msg ab". Note
		// that cmdName is taken before any length check.
		String[] formatCmd = e.getMessage().replaceAll("/", "").split(" "); // split arguments into string array
		String cmdName = formatCmd[0]; // get main command name
	    
		// check the command and whether or not it contains any filtered words
		if ((ch.pmListeners().contains(cmdName)) && (formatCmd.length >= 1)) {
			StringBuilder build;
		    
		    // loop through each word and check if the word is filtered
		    for (int i = 1; i < formatCmd.length; i++) {
		    	// Index 0 is the command name and is skipped; the next step rebuilds the text from
		    	// index 1, so the target player name is included in the alert.
		    	if (ch.filteredWords().contains(formatCmd[i])) {
		    		
		    		// build the private message ignoring command name
		    		build = new StringBuilder();
		    		for (int l = 1; l < formatCmd.length; l++) {
		    			build.append(formatCmd[l] + " ");
		    		}
		    		// Words are re-joined with single spaces, so runs of spaces in the original
		    		// are not kept.
		    		String msg = build.toString().trim();
		    		
		    		// alert about the message and log it
		    		fh.filterPM(p, msg); // alert about the message
		    		lh.logPM(p, msg); // log the message
		    		
		    		return; // end
		    	}
		    }
		}
	}
}
