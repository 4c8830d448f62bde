package ralvetro.easyban.discord;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Отправитель команд от имени привязанного Discord модератора
 * 
 * Передается в PunishmentManager вместо игрока, чтобы наказание
 * записывалось на Minecraft аккаунт модератора.
 */
public class DiscordCommandSender implements CommandSender {
    
    private final UUID uuid;
    private final String name;
    
    /**
     * Конструктор DiscordCommandSender
     * 
     * @param uuid UUID Minecraft аккаунта модератора
     * @param name Имя Minecraft аккаунта модератора
     */
    public DiscordCommandSender(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }
    
    public UUID getUniqueId() {
        return uuid;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    /**
     * Сообщения модератору пишутся в консоль сервера: в Discord отвечает сама команда
     */
    @Override
    public void sendMessage(String message) {
        Bukkit.getConsoleSender().sendMessage("[Discord] " + name + ": " + message);
    }
}
