package ralvetro.easyban.managers;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.discord.DiscordCommandSender;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.models.Warning;
import ralvetro.easyban.utils.TimeUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Менеджер для управления всеми типами наказаний
 * 
 * Центральный класс для выполнения операций наказания:
 * - Баны (обычные и IP)
 * - Муты
 * - Кики
 * - Предупреждения
 * 
 * Обрабатывает проверку прав, обновление базы данных,
 * уведомления модераторов и связанные действия.
 */
public class PunishmentManager {
    
    private final EasyBan plugin;
    
    /**
     * Конструктор PunishmentManager
     * 
     * @param plugin Главный класс плагина
     */
    public PunishmentManager(EasyBan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Проверяет, может ли отправитель команды наказать на указанное время
     * 
     * Сравнивает требуемую длительность с лимитами из раздела "time-limits"
     * для прав, которые есть у отправителя.
     * 
     * @param sender Отправитель команды для проверки прав
     * @param duration Требуемая длительность в секундах
     * @return true если разрешено, false если нет
     */
    public boolean canPunishFor(CommandSender sender, long duration) {
        // Консольные отправители могут делать всё
        if (!(sender instanceof Player)) {
            // Any sender that is not a Player, such as the console, has no time limit.
            return true;
        }
        
        Player player = (Player) sender;
        
        // Проверяем, превышает ли время настроенные лимиты для прав игрока
        for (String permission : plugin.getConfig().getConfigurationSection("time-limits").getKeys(false)) {
            // The first permission the player holds whose limit covers the duration, or is
            // unlimited, allows the punishment. A held permission with a smaller limit does not
            // deny it, and the loop moves on. For example, with limits of 3600 and 86400, a
            // 7200-second ban fails the first and passes the second. A duration of 0 or less is
            // permanent and only an unlimited permission covers it.
            if (player.hasPermission(permission)) {
                long maxTime = plugin.getConfigManager().getTimeLimit(permission);
                if (maxTime == -1) {
                    return true; // Неограниченное право
                }
                if (duration > 0 && duration <= maxTime) {
                    return true; // Время в пределах лимита
                }
            }
        }
        
        // This is also reached when the player holds none of the listed permissions or the section
        // is empty.
        return false; // Нет соответствующего права или превышен лимит
    }
    
    /**
     * Получает максимальное время, которое отправитель может назначить наказание
     * 
     * @param sender Отправитель команды для проверки прав
     * @return Максимальное время в секундах, -1 если неограниченно
     */
    public long getMaxPunishmentTime(CommandSender sender) {
        // Консольные отправители имеют неограниченное время
        if (!(sender instanceof Player)) {
            return -1;
        }
        
        Player player = (Player) sender;
        // The maximum starts at 0, so a player holding none of the listed permissions gets 0, not
        // -1.
        long maxTime = 0;
        
        // Находим максимальное время среди всех прав игрока
        for (String permission : plugin.getConfig().getConfigurationSection("time-limits").getKeys(false)) {
            if (player.hasPermission(permission)) {
                long time = plugin.getConfigManager().getTimeLimit(permission);
                if (time == -1) {
                    return -1; // Найдено неограниченное право
                }
                // For example, held limits of 3600 and 86400 give 86400. Any -1 returns unlimited
                // at once.
                maxTime = Math.max(maxTime, time);
            }
        }
        
        return maxTime;
    }
    
    /**
     * Банит игрока с указанной причиной и длительностью
     * 
     * Создает запись наказания, кикает игрока если онлайн,
     * транслирует в чат и отправляет в Discord логи.
     * 
     * @param target Целевой игрок для бана
     * @param moderator Отправитель команды
     * @param reason Причина бана
     * @param duration Длительность бана в секундах (-1 для перманентного)
     */
    public void ban(OfflinePlayer target, CommandSender moderator, String reason, long duration) {
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName();
        // This stays null for the console and any sender that is neither a Player nor a
        // DiscordCommandSender.
        UUID modUuid = null;
        
        // Определяем UUID модератора в зависимости от типа отправителя
        if (moderator instanceof Player) {
            modUuid = ((Player) moderator).getUniqueId();
        } else if (moderator instanceof DiscordCommandSender) {
            modUuid = ((DiscordCommandSender) moderator).getUniqueId();
        }
        
        String modName = moderator.getName();
        long timestamp = TimeUtils.currentTimeSeconds();
        // Only a positive duration makes a timed ban. A duration of 0 or less becomes permanent
        // with expires -1. For example, timestamp 1000 and duration 3600 give expires 4600.
        long expires = duration > 0 ? timestamp + duration : -1;
        String type = duration > 0 ? "TEMPBAN" : "BAN";
        
        // Создаем объект наказания
        Punishment punishment = new Punishment(targetUuid, targetName, modUuid, modName, 
                                             type, reason, timestamp, expires, null);
        
        // Сохраняем в базу данных
        plugin.getDatabaseManager().savePunishment(punishment);
        
        // Кикаем игрока если он онлайн
        if (target.isOnline()) {
            // The record is saved before the kick, so a reconnect attempt finds the ban at
            // pre-login.
            Player player = target.getPlayer();
            String kickMessage = buildBanMessage(punishment);
            player.kickPlayer(kickMessage);
        }
        
        // Транслируем бан в чат
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", targetName);
        placeholders.put("moderator", modName);
        placeholders.put("reason", reason);
        placeholders.put("time", duration > 0 ? TimeUtils.formatTime(duration) : "навсегда");
        
        String messageKey = duration > 0 ? "tempban-broadcast" : "ban-broadcast";
        String broadcastMessage = plugin.getConfigManager().getMessage(messageKey, placeholders);
        // Only holders of easyban.notify receive the broadcast.
        Bukkit.broadcast(broadcastMessage, "easyban.notify");
        
        // Логируем бан в Discord
        if (plugin.getDiscordBot() != null) {
            Map<String, String> logFields = new HashMap<>();
            logFields.put("🔨 Модератор", modName);
            logFields.put("👤 Игрок", targetName);
            logFields.put("📝 Причина", reason);
            logFields.put("⏰ Длительность", duration > 0 ? TimeUtils.formatTime(duration) : "Навсегда");
            // Orange marks a temporary ban and red a permanent one.
            plugin.getDiscordBot().sendLogEmbed("🔨 БАН", duration > 0 ? Color.ORANGE : Color.RED, logFields);
        }
    }
    
    /**
     * Банит IP-адрес с указанной причиной и длительностью
     * 
     * Сохраняет запись IP бана и кикает всех игроков с данного IP.
     * 
     * @param ip IP-адрес для бана
     * @param target Целевой игрок (для отслеживания)
     * @param moderator Отправитель команды
     * @param reason Причина бана
     * @param duration Длительность бана в секундах (-1 для перманентного)
     */
    public void ipban(String ip, OfflinePlayer target, CommandSender moderator, String reason, long duration) {
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName();
        UUID modUuid = null;
        
        // Определяем UUID модератора
        if (moderator instanceof Player) {
            modUuid = ((Player) moderator).getUniqueId();
        } else if (moderator instanceof DiscordCommandSender) {
            modUuid = ((DiscordCommandSender) moderator).getUniqueId();
        }
        
        String modName = moderator.getName();
        long timestamp = TimeUtils.currentTimeSeconds();
        long expires = duration > 0 ? timestamp + duration : -1;
        String type = duration > 0 ? "TEMPIPBAN" : "IPBAN";
        
        // Создаем запись IP бана
        Punishment punishment = new Punishment(targetUuid, targetName, modUuid, modName, 
                                             type, reason, timestamp, expires, ip);
        
        // Сохраняем в базу данных
        plugin.getDatabaseManager().savePunishment(punishment);
        
        // Кикаем всех игроков с этого IP
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players whose address is null are skipped. The match uses the same host-address
            // string form as the pre-login check. Every online player on this IP is kicked, not
            // just the target.
            if (player.getAddress() != null && 
                player.getAddress().getAddress().getHostAddress().equals(ip)) {
                String kickMessage = buildBanMessage(punishment);
                player.kickPlayer(kickMessage);
            }
        }
        
        // Уведомляем модератора об успехе
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", targetName);
        placeholders.put("moderator", modName);
        placeholders.put("reason", reason);
        placeholders.put("time", duration > 0 ? TimeUtils.formatTime(duration) : "навсегда");
        
        String messageKey = duration > 0 ? "tempipban-success" : "ipban-success";
        String message = plugin.getConfigManager().getMessage(messageKey, placeholders);
        // IP bans are confirmed only to the moderator. No broadcast is sent.
        moderator.sendMessage(message);
        
        // Логируем в Discord
        if (plugin.getDiscordBot() != null) {
            Map<String, String> logFields = new HashMap<>();
            logFields.put("🔨 Модератор", modName);
            logFields.put("👤 Игрок", targetName);
            logFields.put("🌐 IP адрес", ip);
            logFields.put("📝 Причина", reason);
            logFields.put("⏰ Длительность", duration > 0 ? TimeUtils.formatTime(duration) : "Навсегда");
            plugin.getDiscordBot().sendLogEmbed("🌐 IP БАН", duration > 0 ? Color.ORANGE : Color.RED, logFields);
        }
    }
    
    /**
     * Мутит игрока с указанной причиной и длительностью
     * 
     * Сохраняет запись мута и уведомляет игрока, если он онлайн.
     * 
     * @param target Целевой игрок для мута
     * @param moderator Отправитель команды
     * @param reason Причина мута
     * @param duration Длительность мута в секундах (-1 для перманентного)
     */
    public void mute(OfflinePlayer target, CommandSender moderator, String reason, long duration) {
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName();
        UUID modUuid = null;
        
        // Определяем UUID модератора
        if (moderator instanceof Player) {
            modUuid = ((Player) moderator).getUniqueId();
        } else if (moderator instanceof DiscordCommandSender) {
            modUuid = ((DiscordCommandSender) moderator).getUniqueId();
        }
        
        String modName = moderator.getName();
        long timestamp = TimeUtils.currentTimeSeconds();
        long expires = duration > 0 ? timestamp + duration : -1;
        String type = duration > 0 ? "TEMPMUTE" : "MUTE";
        
        // Создаем запись мута
        Punishment punishment = new Punishment(targetUuid, targetName, modUuid, modName, 
                                             type, reason, timestamp, expires, null);
        
        // Сохраняем в базу данных
        plugin.getDatabaseManager().savePunishment(punishment);
        
        // Уведомляем игрока, если онлайн
        if (target.isOnline()) {
            // The full duration is shown because the mute starts now, while the chat check later
            // shows the time remaining.
            Player player = target.getPlayer();
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("reason", reason);
            placeholders.put("expires", duration > 0 ? TimeUtils.formatTime(duration) : "навсегда");
            String message = plugin.getConfigManager().getMessage("muted-message", placeholders);
            player.sendMessage(message);
        }
        
        // Транслируем мут
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", targetName);
        placeholders.put("moderator", modName);
        placeholders.put("reason", reason);
        placeholders.put("time", duration > 0 ? TimeUtils.formatTime(duration) : "навсегда");
        
        String messageKey = duration > 0 ? "tempmute-broadcast" : "mute-broadcast";
        String broadcastMessage = plugin.getConfigManager().getMessage(messageKey, placeholders);
        Bukkit.broadcast(broadcastMessage, "easyban.notify");
        
        // Логируем в Discord
        if (plugin.getDiscordBot() != null) {
            Map<String, String> logFields = new HashMap<>();
            logFields.put("🔨 Модератор", modName);
            logFields.put("👤 Игрок", targetName);
            logFields.put("📝 Причина", reason);
            logFields.put("⏰ Длительность", duration > 0 ? TimeUtils.formatTime(duration) : "Навсегда");
            plugin.getDiscordBot().sendLogEmbed("🔇 МУТ", duration > 0 ? Color.YELLOW : Color.ORANGE, logFields);
        }
    }
    
    /**
     * Кикает игрока с указанной причиной
     * 
     * Удаляет игрока с сервера и сохраняет запись кика.
     * 
     * @param target Целевой игрок для кика
     * @param moderator Отправитель команды
     * @param reason Причина кика
     */
    public void kick(Player target, CommandSender moderator, String reason) {
        String targetName = target.getName();
        UUID targetUuid = target.getUniqueId();
        UUID modUuid = null;
        
        // Определяем UUID модератора
        if (moderator instanceof Player) {
            modUuid = ((Player) moderator).getUniqueId();
        } else if (moderator instanceof DiscordCommandSender) {
            modUuid = ((DiscordCommandSender) moderator).getUniqueId();
        }
        
        String modName = moderator.getName();
        long timestamp = TimeUtils.currentTimeSeconds();
        
        // Создаем запись кика
        Punishment punishment = new Punishment(targetUuid, targetName, modUuid, modName, 
                                             "KICK", reason, timestamp, -1, null);
        
        // Сохраняем в базу данных
        plugin.getDatabaseManager().savePunishment(punishment);
        
        // Кикаем игрока
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("reason", reason);
        placeholders.put("moderator", modName);
        String kickMessage = plugin.getConfigManager().getMessage("kick-message", placeholders);
        target.kickPlayer(kickMessage);
        
        // Транслируем кик
        placeholders.put("player", targetName);
        String broadcastMessage = plugin.getConfigManager().getMessage("kick-broadcast", placeholders);
        Bukkit.broadcast(broadcastMessage, "easyban.notify");
        
        // Логируем в Discord
        if (plugin.getDiscordBot() != null) {
            Map<String, String> logFields = new HashMap<>();
            logFields.put("🔨 Модератор", modName);
            logFields.put("👤 Игрок", targetName);
            logFields.put("📝 Причина", reason);
            plugin.getDiscordBot().sendLogEmbed("👢 КИК", Color.CYAN, logFields);
        }
    }
    
    /**
     * Предупреждает игрока с указанной причиной
     * 
     * Добавляет предупреждение в систему, проверяет авто-наказания,
     * уведомляет игрока, если онлайн, и обновляет логи Discord.
     * 
     * @param target Целевой игрок для предупреждения
     * @param moderator Отправитель команды
     * @param reason Причина предупреждения
     * @param duration Длительность действия предупреждения в секундах (-1 для перманентного)
     */
    public void warn(OfflinePlayer target, CommandSender moderator, String reason, long duration) {
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName();
        UUID modUuid = null;
        
        // Определяем UUID модератора
        if (moderator instanceof Player) {
            modUuid = ((Player) moderator).getUniqueId();
        } else if (moderator instanceof DiscordCommandSender) {
            modUuid = ((DiscordCommandSender) moderator).getUniqueId();
        }
        
        String modName = moderator.getName();
        long timestamp = TimeUtils.currentTimeSeconds();
        long expires = duration > 0 ? timestamp + duration : -1;
        
        // Создаем запись предупреждения
        Warning warning = new Warning(targetUuid, targetName, modUuid, modName, 
                                    reason, timestamp, expires);
        
        // Сохраняем в базу данных
        plugin.getDatabaseManager().saveWarning(warning);
        
        // Получаем общее количество активных предупреждений
        int totalWarnings = plugin.getDatabaseManager().getActiveWarnings(targetUuid).size();
        
        // Уведомляем игрока, если онлайн
        if (target.isOnline()) {
            Player player = target.getPlayer();
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("reason", reason);
            placeholders.put("warns", String.valueOf(totalWarnings));
            String message = plugin.getConfigManager().getMessage("warn-received", placeholders);
            player.sendMessage(message);
        }
        
        // Проверяем авто-наказание
        checkAutoPunish(target, totalWarnings);
        
        // Транслируем предупреждение
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", targetName);
        placeholders.put("moderator", modName);
        placeholders.put("reason", reason);
        
        String broadcastMessage = plugin.getConfigManager().getMessage("warn-broadcast", placeholders);
        Bukkit.broadcast(broadcastMessage, "easyban.notify");
        
        // Логируем в Discord
        if (plugin.getDiscordBot() != null) {
            Map<String, String> logFields = new HashMap<>();
            logFields.put("🔨 Модератор", modName);
            logFields.put("👤 Игрок", targetName);
            logFields.put("📝 Причина", reason);
            logFields.put("⚠️ Всего предупреждений", String.valueOf(totalWarnings));
            plugin.getDiscordBot().sendLogEmbed("⚠️ ПРЕДУПРЕЖДЕНИЕ", new Color(255, 165, 0), logFields);
        }
    }
    
    /**
     * Проверяет и выполняет авто-наказания на основе количества предупреждений
     * 
     * Применяет настроенные в конфиге правила автоматического наказания,
     * когда порог предупреждений достигнут.
     * 
     * @param target Целевой игрок для проверки
     * @param warnings Текущее количество активных предупреждений
     */
    private void checkAutoPunish(OfflinePlayer target, int warnings) {
        if (!plugin.getConfig().getBoolean("auto-punish.enabled", false)) {
            return;
        }
        
        // Only an exact count matches. For example, 3 warnings look up "auto-punish.3-warnings". A
        // count above every configured key triggers nothing.
        String autoPunishKey = warnings + "-warnings";
        String punishment = plugin.getConfig().getString("auto-punish." + autoPunishKey);
        
        if (punishment != null) {
            // Парсим настройки авто-наказания (например, "ban reason" или "tempban 1d reason")
            String[] parts = punishment.split(" ", 3);
            String type = parts[0];
            
            if (type.equalsIgnoreCase("ban")) {
                // Skipping 4 characters drops the "ban " prefix. For example, "ban Cheating" gives
                // "Cheating". Type matching ignores case.
                String reason = parts.length > 1 ? punishment.substring(4) : "Auto-ban";
                // Auto-bans are issued by the console, so no time-limit check applies and the
                // moderator UUID is null.
                ban(target, Bukkit.getConsoleSender(), reason, -1);
            } else if (type.equalsIgnoreCase("tempban")) {
                // A duration token is expected after "tempban". If parseTime yields 0 or less,
                // ban() makes the ban permanent. Any other type is ignored.
                long duration = TimeUtils.parseTime(parts[1]);
                String reason = parts.length > 2 ? parts[2] : "Auto-ban";
                ban(target, Bukkit.getConsoleSender(), reason, duration);
            }
        }
    }
    
    /**
     * Формирует сообщение о бане для показа игроку
     * 
     * Создает информативное сообщение, включающее причину бана, 
     * модератора и время истечения (если применимо).
     * 
     * @param punishment Объект наказания с информацией о бане
     * @return Отформатированное сообщение о бане
     */
    private String buildBanMessage(Punishment punishment) {
        // This uses the same keys and placeholders as the pre-login ban screen, so the kick text
        // and the rejoin text match.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("reason", punishment.getReason());
        placeholders.put("moderator", punishment.getModeratorName());
        placeholders.put("date", TimeUtils.formatDate(punishment.getTimestamp() * 1000L));
        
        String messageKey;
        if (punishment.isPermanent()) {
            messageKey = "ban-screen-permanent";
        } else {
            messageKey = "ban-screen";
            placeholders.put("expires", TimeUtils.formatDate(punishment.getExpires() * 1000L));
        }
        
        return plugin.getConfigManager().getMessage(messageKey, placeholders);
    }
    
    /**
     * Проверяет, забанен ли игрок
     * 
     * @param uuid UUID игрока для проверки
     * @return true если у игрока есть активный бан, false если нет
     */
    public boolean isBanned(UUID uuid) {
        // Only UUID bans are checked, not IP bans. An expired ban is deleted as a side effect and
        // reported as not banned.
        Punishment ban = plugin.getDatabaseManager().getActiveBan(uuid);
        if (ban != null && !ban.isExpired()) {
            return true;
        }
        if (ban != null && ban.isExpired()) {
            plugin.getDatabaseManager().removePunishment(uuid, ban.getType());
        }
        return false;
    }
    
    /**
     * Проверяет, замучен ли игрок
     * 
     * @param uuid UUID игрока для проверки
     * @return true если у игрока есть активный мут, false если нет
     */
    public boolean isMuted(UUID uuid) {
        // An expired mute is deleted as a side effect and reported as not muted.
        Punishment mute = plugin.getDatabaseManager().getActiveMute(uuid);
        if (mute != null && !mute.isExpired()) {
            return true;
        }
        if (mute != null && mute.isExpired()) {
            plugin.getDatabaseManager().removePunishment(uuid, mute.getType());
        }
        return false;
    }
}
