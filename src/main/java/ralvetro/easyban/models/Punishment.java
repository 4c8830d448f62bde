package ralvetro.easyban.models;

import ralvetro.easyban.utils.TimeUtils;

import java.util.UUID;

/**
 * Запись о наказании игрока: бан, IP бан, мут или кик
 * 
 * Время хранится в секундах с начала эпохи. Срок -1 означает
 * перманентное наказание.
 */
public class Punishment {
    
    private final UUID targetUuid;
    private final String targetName;
    private final UUID moderatorUuid;
    private final String moderatorName;
    private final String type;
    private final String reason;
    private final long timestamp;
    private final long expires;
    private final String ip;
    
    /**
     * Конструктор Punishment
     * 
     * @param targetUuid UUID наказанного игрока
     * @param targetName Имя наказанного игрока
     * @param moderatorUuid UUID модератора (null для консоли)
     * @param moderatorName Имя модератора
     * @param type Тип: BAN, TEMPBAN, IPBAN, TEMPIPBAN, MUTE, TEMPMUTE или KICK
     * @param reason Причина
     * @param timestamp Время выдачи в секундах
     * @param expires Время истечения в секундах (-1 для перманентного)
     * @param ip IP-адрес для IP банов, иначе null
     */
    public Punishment(UUID targetUuid, String targetName, UUID moderatorUuid, String moderatorName,
                      String type, String reason, long timestamp, long expires, String ip) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.moderatorUuid = moderatorUuid;
        this.moderatorName = moderatorName;
        this.type = type;
        this.reason = reason;
        this.timestamp = timestamp;
        this.expires = expires;
        this.ip = ip;
    }
    
    public UUID getTargetUuid() {
        return targetUuid;
    }
    
    public String getTargetName() {
        return targetName;
    }
    
    public UUID getModeratorUuid() {
        return moderatorUuid;
    }
    
    public String getModeratorName() {
        return moderatorName;
    }
    
    public String getType() {
        return type;
    }
    
    public String getReason() {
        return reason;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public long getExpires() {
        return expires;
    }
    
    public String getIp() {
        return ip;
    }
    
    /**
     * Проверяет, является ли наказание перманентным
     * 
     * @return true если срок не ограничен
     */
    public boolean isPermanent() {
        return expires == -1;
    }
    
    /**
     * Проверяет, истек ли срок наказания
     * 
     * @return true если наказание временное и его срок наступил
     */
    public boolean isExpired() {
        return !isPermanent() && TimeUtils.currentTimeSeconds() >= expires;
    }
}
