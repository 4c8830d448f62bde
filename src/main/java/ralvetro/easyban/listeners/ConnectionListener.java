package ralvetro.easyban.listeners;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Слушатель событий подключения игроков
 * 
 * Обрабатывает вход игроков на сервер и проверяет, не забанен ли игрок
 * (как по UUID, так и по IP-адресу). Если игрок забанен, запрещает вход с экраном бана.
 */
public class ConnectionListener implements Listener {
    
    private final EasyBan plugin;
    
    /**
     * Конструктор слушателя подключений
     * 
     * @param plugin Главный класс плагина
     */
    public ConnectionListener(EasyBan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Обработчик события предварительного входа игрока
     * 
     * Проверяет бан по UUID и по IP-адресу.
     * 
     * @param event Событие предварительного входа
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(AsyncPlayerPreLoginEvent event) {
        // The handler is at HIGHEST priority, so it runs after most other pre-login handlers and
        // its disallow is applied late.
        UUID uuid = event.getUniqueId();
        String ip = event.getAddress().getHostAddress();
        
        // Проверяем бан по UUID
        Punishment uuidBan = plugin.getDatabaseManager().getActiveBan(uuid);
        // The UUID ban is checked before the IP ban. An active UUID ban returns early, so the IP
        // lookup is skipped. An expired UUID ban is deleted, and the check falls through to the IP
        // ban.
        if (uuidBan != null) {
            // Проверяем, не истек ли срок бана
            if (!uuidBan.isExpired()) {
                // Бан активен, запрещаем вход
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, buildBanMessage(uuidBan));
                return;
            } else {
                // Бан истек, удаляем из базы данных
                plugin.getDatabaseManager().removePunishment(uuid, uuidBan.getType());
            }
        }
        
        // Проверяем бан по IP
        Punishment ipBan = plugin.getDatabaseManager().getActiveIpBan(ip);
        // The IP is matched as the exact host address string from the login event. An expired IP
        // ban is removed by address, not by UUID.
        if (ipBan != null) {
            // Проверяем, не истек ли срок бана
            if (!ipBan.isExpired()) {
                // Бан активен, запрещаем вход
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, buildBanMessage(ipBan));
                return;
            } else {
                // Бан истек, удаляем из базы данных
                plugin.getDatabaseManager().removeIpBan(ip);
            }
        }
    }
    
    /**
     * Формирует сообщение о бане для кика
     * 
     * @param punishment Объект punishment с информацией о бане
     * @return Отформатированное сообщение о бане
     */
    private String buildBanMessage(Punishment punishment) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("reason", punishment.getReason());
        placeholders.put("moderator", punishment.getModeratorName());
        // Timestamps are stored in seconds, and formatDate is given milliseconds. For example, 90
        // becomes 90000. The 1000L keeps the product in long arithmetic.
        placeholders.put("date", TimeUtils.formatDate(punishment.getTimestamp() * 1000L));
        
        // A permanent ban uses its own message key and never gets an "expires" placeholder.
        String messageKey;
        if (punishment.isPermanent()) {
            messageKey = "ban-screen-permanent";
        } else {
            messageKey = "ban-screen";
            placeholders.put("expires", TimeUtils.formatDate(punishment.getExpires() * 1000L));
        }
        
        return plugin.getConfigManager().getMessage(messageKey, placeholders);
    }
}
