// stand-in game server: loads the plug-in from plugin.yml, lets players be typed in, one line an action,
// and prints what each player receives as "[name] message"
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	
	static final String FORMS = "Lines: join <name> [op] [permission ...] | <name>: <chat or /command> | /<console command> | stop";
	
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final StandInSender console;
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;
	
	// read plugin.yml, create its main class and enable it
	@SuppressWarnings("unchecked")
	public StandInServer(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		console = new StandInSender("CONSOLE", true, new HashSet<String>());
		Bukkit.setServer(this);
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File(folder, "plugins" + File.separator + description.get("name")));
		plugin.onEnable();
	}
	
	// handle one line of input; false once the server has stopped
	public boolean handle(String line) {
		String[] words = line.trim().split(" +");
		int colon = line.indexOf(": ");
		if (line.trim().equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words[0].equals("join") && words.length > 1) {
			boolean op = words.length > 2 && words[2].equals("op");
			Set<String> permissions = new HashSet<String>(Arrays.asList(words).subList(op ? 3 : 2, words.length));
			StandInPlayer player = new StandInPlayer(words[1], op, permissions);
			players.put(player.getName(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
			StandInPlayer player = players.get(line.substring(0, colon));
			String text = line.substring(colon + 2);
			if (text.startsWith("/")) {
				pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
				// Other commands, /msg included, are not run here; only their preprocess event is
				// fired.
				command(player, text);
			} else {
				pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
				for (StandInPlayer online : players.values()) {
					online.sendMessage("<" + player.getName() + "> " + text);
				}
			}
		} else if (line.startsWith("/")) {
			command(console, line);
		} else {
			out.println(FORMS);
		}
		return true;
	}
	
	// run a "/name args" line for the sender if the plug-in owns the command
	private void command(CommandSender sender, String text) {
		String[] parts = text.substring(1).split(" ");
		if (commands.containsKey(parts[0].toLowerCase())) {
			// The result is ignored here, so unlike Bukkit, a false return prints no usage
			// message.
			plugin.onCommand(sender, new Command(parts[0].toLowerCase()), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		}
	}
	
	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}
	
	@Override
	public CommandSender getConsoleSender() {
		return console;
	}
	
	// the stand-in runs no game commands: it logs them as a console does
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		out.println(sender.getName() + " issued server command: /" + commandLine);
		return true;
	}
	
	// args: the server folder, target/server by default
	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.handle(line)) {
				return;
			}
		}
		server.handle("stop");
	}
	
	// the console, or a player, that prints what it receives
	class StandInSender implements CommandSender {
		
		private final String name;
		private final boolean op;
		private final Set<String> permissions;
		
		StandInSender(String name, boolean op, Set<String> permissions) {
			this.name = name;
			this.op = op;
			this.permissions = permissions;
		}
		
		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
		
		// an operator has every permission
		@Override
		public boolean hasPermission(String permission) {
			return op || permissions.contains(permission);
		}
		
		@Override
		public boolean isOp() {
			return op;
		}
		
		@Override
		public String getName() {
			return name;
		}
	}
	
	// a player: a sender with a uuid
	class StandInPlayer extends StandInSender implements Player {
		
		StandInPlayer(String name, boolean op, Set<String> permissions) {
			super(name, op, permissions);
		}
		
		// the same for a name in every run
		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
		}
	}
}
