// Stand-in for a Minecraft server: loads the plug-in that plugin.yml on the classpath names, enables it
// and drives it from console lines. Everything that reaches someone is printed on its own line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.dv8tion.jda.api.hooks.EventListener;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {

    private final File workDir;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every player the server has heard of, by lower-case name. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print("console", message);
        }
    };
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public StandInServer(File workDir, PrintStream out) {
        this.workDir = workDir;
        this.out = out;
        try {
            File cache = userCache();
            if (cache.exists()) {
                Files.readAllLines(cache.toPath()).forEach(name -> player(name).playedBefore = true);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.disable();
    }

    /** Creates the main class that plugin.yml names, with the data folder plugins/<name>/, and enables it. */
    public JavaPlugin enable() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()));
        Bukkit.setServer(this);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs one console line: join, quit, chat, cmd, perm or discord. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words[2]);
            // Quitting only marks the player offline; no PlayerQuitEvent is fired, unlike Bukkit.
            case "quit" -> player(words[1]).online = false;
            case "chat" -> chat(player(words[1]), rest(line, 2));
            case "cmd" -> command(words);
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "discord" -> StandInDiscord.send(discordBot(), words[1], rest(line, 2), out);
            case "" -> { }
            default -> out.println("Unknown console line: " + line);
        }
    }

    private static String rest(String line, int skip) {
        String[] parts = line.trim().split("\\s+", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    private void join(String name, String ip) {
        StandInPlayer player = player(name);
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(address, player.getUniqueId());
        // The pre-login event runs here on the console thread, while Bukkit fires it on a separate
        // login thread; no join event follows an allowed login.
        pluginManager.callEvent(event);
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            out.println("[login refused " + name + "] " + event.getKickMessage());
            return;
        }
        player.address = new InetSocketAddress(address, 25565);
        player.online = true;
        out.println("[joined " + name + "]");
        if (!player.playedBefore) {
            player.playedBefore = true;
            try {
                Files.writeString(userCache().toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void chat(StandInPlayer player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // The chat event is called synchronously, and the printed line ignores the event's format
        // and recipients, which Bukkit uses to build and deliver the message.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            out.println("<" + player.getName() + "> " + event.getMessage());
        }
    }

    private void command(String[] words) {
        CommandSender sender = words[1].equalsIgnoreCase("console") ? console : player(words[1]);
        if (!description.getCommands().containsKey(words[2])) {
            out.println("Unknown command: " + words[2]);
            return;
        }
        // A bare Command is passed and the command's permission is not checked first, whereas
        // Bukkit hands over the registered command and checks its permission.
        plugin.onCommand(sender, new Command(), words[2], Arrays.copyOfRange(words, 3, words.length));
    }

    /** The plug-in's JDA listener, handed Discord messages as JDA would hand them. */
    private EventListener discordBot() {
        try {
            return (EventListener) plugin.getClass().getMethod("getDiscordBot").invoke(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private File userCache() {
        return new File(workDir, "usercache.txt");
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
    }

    void print(String to, String message) {
        out.println("[to " + to + "] " + message);
    }

    void printKick(String name, String message) {
        out.println("[kick " + name + "] " + message);
    }

    @Override
    public void broadcast(String message, String permission) {
        console.sendMessage(message);
        for (Player player : getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
            }
        }
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return new StandInPlayer(this, null, uuid);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches; Bukkit's server also falls back to an
        // online player whose name starts with the given text.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
