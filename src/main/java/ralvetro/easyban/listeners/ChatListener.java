package ralvetro.easyban.listeners;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Слушатель событий чата для проверки мутов
 * 
 * Обрабатывает сообщения в чате и проверяет, не замучен ли игрок.
 * Если игрок замучен, отменяет его сообщение и показывает причину мута.
 */
public class ChatListener implements Listener {
    
    private final EasyBan plugin;
    
    /**
     * Конструктор слушателя чата
     * 
     * @param plugin Главный класс плагина
     */
    public ChatListener(EasyBan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Обработчик события отправки сообщения в чат
     * 
     * Проверяет, замучен ли игрок. Если да, отменяет сообщение
     * и показывает игроку информацию о муте.
     * 
     * @param event Событие отправки сообщения в чат
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // The handler is at LOWEST priority, so it runs before other chat listeners and they see a
        // muted message as already cancelled. Bukkit usually fires this event off the main thread,
        // so the database lookup here does not block the server tick.
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // Получаем активный мут игрока
        Punishment mute = plugin.getDatabaseManager().getActiveMute(uuid);
        
        // A null result means no mute and the message passes. An expired mute is deleted here, and
        // the message that found it goes through unchanged.
        if (mute != null) {
            // Проверяем, не истек ли срок мута
            if (mute.isExpired()) {
                // Мут истек, удаляем из базы данных
                plugin.getDatabaseManager().removePunishment(uuid, mute.getType());
            } else {
                // Мут активен, отменяем сообщение
                event.setCancelled(true);
                
                // Формируем сообщение для игрока
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("reason", mute.getReason());
                
                if (mute.isPermanent()) {
                    placeholders.put("expires", "Навсегда");
                } else {
                    // Вычисляем оставшееся время
                    long remaining = mute.getExpires() - TimeUtils.currentTimeSeconds();
                    placeholders.put("expires", TimeUtils.formatTime(remaining));
                }
                
                String message = plugin.getConfigManager().getMessage("muted-message", placeholders);
                player.sendMessage(message);
            }
        }
    }
}
