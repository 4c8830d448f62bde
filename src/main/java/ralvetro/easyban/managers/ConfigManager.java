package ralvetro.easyban.managers;

import ralvetro.easyban.EasyBan;

import java.util.Map;

/**
 * Менеджер настроек плагина
 * 
 * Выдает сообщения из раздела "messages" с подставленными значениями
 * и лимиты времени наказаний из раздела "time-limits" файла config.yml.
 */
public class ConfigManager {
    
    private final EasyBan plugin;
    
    /**
     * Конструктор ConfigManager
     * 
     * @param plugin Главный класс плагина
     */
    public ConfigManager(EasyBan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Получает сообщение из конфига и подставляет значения
     * 
     * Каждое {имя} в тексте заменяется значением с тем же именем.
     * 
     * @param key Ключ сообщения в разделе "messages"
     * @param placeholders Значения для подстановки
     * @return Готовое сообщение, или ключ, если сообщения нет в конфиге
     */
    public String getMessage(String key, Map<String, String> placeholders) {
        String message = plugin.getConfig().getString("messages." + key, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return message;
    }
    
    /**
     * Получает максимальное время наказания для права
     * 
     * @param permission Имя права из раздела "time-limits"
     * @return Время в секундах, -1 если неограниченно
     */
    public long getTimeLimit(String permission) {
        return plugin.getConfig().getLong("time-limits." + permission);
    }
}
