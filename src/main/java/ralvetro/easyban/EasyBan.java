/*
 * Plugin entry point: onEnable writes the default config, builds the managers, opens the database,
 * registers the chat and connection listeners and starts the bot, and the getters hand these
 * shared objects to listeners and commands. The database is opened before any listener or the bot
 * exists, so nothing that reacts to events or messages runs before the connection attempt.
 * onDisable stops the bot before closing the database, so messages it handles while stopping don't
 * reach a closed connection. The /linkdiscord command is answered directly here.
 */
package ralvetro.easyban;

import ralvetro.easyban.discord.DiscordBot;
import ralvetro.easyban.listeners.ChatListener;
import ralvetro.easyban.listeners.ConnectionListener;
import ralvetro.easyban.managers.ConfigManager;
import ralvetro.easyban.managers.DatabaseManager;
import ralvetro.easyban.managers.LinkManager;
import ralvetro.easyban.managers.PunishmentManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина EasyBan
 * 
 * Создает менеджеры, открывает базу данных, регистрирует слушатели,
 * запускает Discord бота и обрабатывает команду /linkdiscord.
 */
public class EasyBan extends JavaPlugin {
    
    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private LinkManager linkManager;
    private PunishmentManager punishmentManager;
    private DiscordBot discordBot;
    
    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so the messages and time-limits
        // sections that ConfigManager reads are present on first start.
        saveDefaultConfig();
        
        configManager = new ConfigManager(this);
        databaseManager = new DatabaseManager(this);
        // If opening fails, connect only logs it, so enabling continues with no usable connection.
        databaseManager.connect();
        linkManager = new LinkManager(this);
        punishmentManager = new PunishmentManager(this);
        
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);
        
        // The bot is kept even when it fails to connect, so that the messages handed to it are answered.
        discordBot = new DiscordBot(this);
        discordBot.start();
        
        getLogger().info("EasyBan включен!");
    }
    
    @Override
    public void onDisable() {
        // Either field can be null when onEnable stopped partway, and onDisable still runs then.
        if (discordBot != null) {
            discordBot.shutdown();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
    }
    
    /**
     * Обработчик команды /linkdiscord: выдает игроку новый код привязки
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The link code is stored against a player UUID and name, which the console and other
        // senders lack.
        if (!(sender instanceof Player)) {
            sender.sendMessage("❌ Эта команда доступна только игрокам!");
            return true;
        }
        
        Player player = (Player) sender;
        Map<String, String> placeholders = new HashMap<>();
        // The returned code replaces {code} in the link-code message; if that message is missing
        // from the config, getMessage returns the key itself.
        placeholders.put("code", linkManager.generateLinkCode(player.getUniqueId(), player.getName()));
        player.sendMessage(configManager.getMessage("link-code", placeholders));
        // Returning true keeps Bukkit from also printing the command's usage text.
        return true;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public LinkManager getLinkManager() {
        return linkManager;
    }
    
    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }
    
    public DiscordBot getDiscordBot() {
        return discordBot;
    }
}
