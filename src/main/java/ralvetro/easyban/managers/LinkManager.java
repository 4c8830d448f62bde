package ralvetro.easyban.managers;

import ralvetro.easyban.EasyBan;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Менеджер связывания Discord и Minecraft аккаунтов
 * 
 * Обеспечивает функциональность связывания Discord аккаунтов с Minecraft.
 * Генерирует коды привязки, проверяет коды и управляет связью аккаунтов.
 */
public class LinkManager {
    
    private final EasyBan plugin;
    private final Random random;
    
    /**
     * Конструктор LinkManager
     * 
     * @param plugin Главный класс плагина
     */
    public LinkManager(EasyBan plugin) {
        this.plugin = plugin;
        // SecureRandom makes the next code impossible to predict from earlier ones.
        this.random = new SecureRandom();
    }
    
    /**
     * Генерирует код привязки для Minecraft игрока
     * 
     * Создает случайный 6-значный код, сохраняет его в базе данных
     * и возвращает для отправки игроку.
     * 
     * @param uuid UUID Minecraft игрока
     * @param username Имя Minecraft игрока
     * @return Сгенерированный код привязки
     */
    public String generateLinkCode(UUID uuid, String username) {
        // Генерируем случайный 6-значный код
        String code = generateRandomCode();
        
        // Сохраняем код в базе данных
        plugin.getDatabaseManager().saveLinkCode(uuid, username, code);
        
        // A new code is generated on every call. The caller sends it to the player.
        return code;
    }
    
    /**
     * Связывает Discord аккаунт с Minecraft аккаунтом
     * 
     * Проверяет код, находит соответствующий Minecraft аккаунт
     * и сохраняет связь в базе данных.
     * 
     * @param code Код привязки
     * @param discordId ID Discord пользователя
     * @return true если связывание успешно, false если код неверный
     */
    public boolean linkAccount(String code, String discordId) {
        // Получаем UUID по коду привязки
        UUID uuid = plugin.getDatabaseManager().getUuidByLinkCode(code);
        
        // A null UUID means the code matched nothing, so nothing is linked and nothing is written.
        if (uuid == null) {
            // Код неверный или не найден
            return false;
        }
        
        // Получаем имя игрока из Bukkit
        String username = plugin.getServer().getOfflinePlayer(uuid).getName();
        
        // Сохраняем связь Discord/Minecraft в базе данных 
        plugin.getDatabaseManager().linkDiscordAccount(uuid, username, discordId);
        
        return true;
    }
    
    /**
     * Получает UUID Minecraft игрока по Discord ID
     * 
     * @param discordId ID Discord пользователя
     * @return UUID Minecraft игрока или null если не связан
     */
    public UUID getMinecraftUuid(String discordId) {
        return plugin.getDatabaseManager().getUuidByDiscordId(discordId);
    }
    
    /**
     * Получает Discord ID по UUID Minecraft игрока
     * 
     * @param uuid UUID Minecraft игрока
     * @return Discord ID или null если не связан
     */
    public String getDiscordId(UUID uuid) {
        return plugin.getDatabaseManager().getDiscordIdByUuid(uuid);
    }
    
    /**
     * Проверяет, связан ли Minecraft игрок с Discord аккаунтом
     * 
     * @param uuid UUID Minecraft игрока
     * @return true если связан, false если не связан
     */
    public boolean isLinked(UUID uuid) {
        String discordId = getDiscordId(uuid);
        // An empty stored ID counts as not linked. The Discord-side check below only tests for
        // null.
        return discordId != null && !discordId.isEmpty();
    }
    
    /**
     * Проверяет, связан ли Discord аккаунт с Minecraft игроком
     * 
     * @param discordId ID Discord пользователя
     * @return true если связан, false если не связан
     */
    public boolean isLinked(String discordId) {
        UUID uuid = getMinecraftUuid(discordId);
        return uuid != null;
    }
    
    /**
     * Генерирует случайный 6-значный код привязки
     * 
     * Использует заглавные буквы и цифры для создания кода.
     * 
     * @return Сгенерированный код
     */
    private String generateRandomCode() {
        // There are 36 symbols and 6 positions, giving 36^6 = 2,176,782,336 possible codes.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder code = new StringBuilder();
        
        for (int i = 0; i < 6; i++) {
            // nextInt(36) returns 0..35, so every symbol is equally likely at each position.
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        
        return code.toString();
    }
}
