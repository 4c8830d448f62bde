package ralvetro.easyban.models;

import java.util.UUID;

/**
 * Запись о предупреждении игрока
 * 
 * Время хранится в секундах с начала эпохи. Срок -1 означает
 * перманентное предупреждение.
 */
public class Warning {
    
    private final UUID targetUuid;
    private final String targetName;
    private final UUID moderatorUuid;
    private final String moderatorName;
    private final String reason;
    private final long timestamp;
    private final long expires;
    
    /**
     * Конструктор Warning
     * 
     * @param targetUuid UUID предупрежденного игрока
     * @param targetName Имя предупрежденного игрока
     * @param moderatorUuid UUID модератора (null для консоли)
     * @param moderatorName Имя модератора
     * @param reason Причина
     * @param timestamp Время выдачи в секундах
     * @param expires Время истечения в секундах (-1 для перманентного)
     */
    public Warning(UUID targetUuid, String targetName, UUID moderatorUuid, String moderatorName,
                   String reason, long timestamp, long expires) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.moderatorUuid = moderatorUuid;
        this.moderatorName = moderatorName;
        this.reason = reason;
        this.timestamp = timestamp;
        this.expires = expires;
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
    
    public String getReason() {
        return reason;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public long getExpires() {
        return expires;
    }
    
    /**
     * Проверяет, является ли предупреждение перманентным
     * 
     * @return true если срок не ограничен
     */
    public boolean isPermanent() {
        return expires == -1;
    }
}
