package me.galvilin.filter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class JsonBuilder {
	
	// hover event actions
	public enum HoverAction {
		SHOW_TEXT
	}
	
	// parts of the json text
	public List<String> parts = new ArrayList<String>();
	
	// set the text
	public JsonBuilder withText(String text) {
		// The JSON text is built from its parts, which sendJson joins with commas inside one
		// object.
		parts.add("\"text\":\"" + escape(text) + "\"");
		return this;
	}
	
	// set what is shown when hovering over the text
	public JsonBuilder withHoverEvent(HoverAction action, String value) {
		// The enum name lowercased gives the action string tellraw expects, e.g. SHOW_TEXT becomes
		// show_text.
		parts.add("\"hoverEvent\":{\"action\":\"" + action.name().toLowerCase() + "\",\"value\":\"" + escape(value) + "\"}");
		return this;
	}
	
	// send the json text to a player through tellraw
	public void sendJson(Player p) {
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + p.getName() + " {" + String.join(",", parts) + "}");
	}
	
	// escape quotes, backslashes and line breaks
	public String escape(String text) {
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again, e.g. a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}
}
