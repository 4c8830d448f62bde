package ralvetro.easyban.managers;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.models.Warning;
import ralvetro.easyban.utils.TimeUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Менеджер базы данных SQLite
 * 
 * Хранит наказания, предупреждения, коды привязки и связи
 * Discord/Minecraft в файле database.db в папке плагина.
 * Снятые и истекшие записи не удаляются, а помечаются неактивными,
 * чтобы оставаться в истории.
 */
public class DatabaseManager {
    
    // Of several active records the one that lasts longest decides: a permanent one, then the latest expiry.
    private static final String LONGEST_FIRST = "ORDER BY expires = -1 DESC, expires DESC LIMIT 1";
    
    private final EasyBan plugin;
    private Connection connection;
    
    /**
     * Конструктор DatabaseManager
     * 
     * @param plugin Главный класс плагина
     */
    public DatabaseManager(EasyBan plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Открывает базу данных и создает отсутствующие таблицы
     */
    public void connect() {
        try {
            File folder = plugin.getDataFolder();
            folder.mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "database.db").getPath());
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "target_uuid TEXT NOT NULL, target_name TEXT, moderator_uuid TEXT, moderator_name TEXT, "
                        + "type TEXT NOT NULL, reason TEXT, timestamp INTEGER NOT NULL, expires INTEGER NOT NULL, "
                        + "ip TEXT, active INTEGER NOT NULL DEFAULT 1)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS warnings (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "target_uuid TEXT NOT NULL, target_name TEXT, moderator_uuid TEXT, moderator_name TEXT, "
                        + "reason TEXT, timestamp INTEGER NOT NULL, expires INTEGER NOT NULL, "
                        + "active INTEGER NOT NULL DEFAULT 1)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS link_codes (uuid TEXT PRIMARY KEY, "
                        + "username TEXT, code TEXT NOT NULL)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS discord_links (uuid TEXT PRIMARY KEY, "
                        + "username TEXT, discord_id TEXT NOT NULL)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Не удалось открыть базу данных: " + e.getMessage());
        }
    }
    
    /**
     * Закрывает базу данных
     */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Не удалось закрыть базу данных: " + e.getMessage());
        }
    }
    
    public void savePunishment(Punishment p) {
        update("INSERT INTO punishments (target_uuid, target_name, moderator_uuid, moderator_name, type, reason, "
                + "timestamp, expires, ip) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.getTargetUuid(), p.getTargetName(), p.getModeratorUuid(), p.getModeratorName(), p.getType(),
                p.getReason(), p.getTimestamp(), p.getExpires(), p.getIp());
    }
    
    public void saveWarning(Warning w) {
        update("INSERT INTO warnings (target_uuid, target_name, moderator_uuid, moderator_name, reason, timestamp, "
                + "expires) VALUES (?, ?, ?, ?, ?, ?, ?)",
                w.getTargetUuid(), w.getTargetName(), w.getModeratorUuid(), w.getModeratorName(), w.getReason(),
                w.getTimestamp(), w.getExpires());
    }
    
    /**
     * Активный бан игрока (BAN или TEMPBAN), возможно уже истекший
     * 
     * @return Самый долгий активный бан или null
     */
    public Punishment getActiveBan(UUID uuid) {
        return first(punishments("SELECT * FROM punishments WHERE target_uuid = ? AND type IN ('BAN', 'TEMPBAN') "
                + "AND active = 1 " + LONGEST_FIRST, uuid));
    }
    
    /**
     * Активный мут игрока (MUTE или TEMPMUTE), возможно уже истекший
     * 
     * @return Самый долгий активный мут или null
     */
    public Punishment getActiveMute(UUID uuid) {
        return first(punishments("SELECT * FROM punishments WHERE target_uuid = ? AND type IN ('MUTE', 'TEMPMUTE') "
                + "AND active = 1 " + LONGEST_FIRST, uuid));
    }
    
    /**
     * Активный IP бан адреса (IPBAN или TEMPIPBAN), возможно уже истекший
     * 
     * @return Самый долгий активный IP бан или null
     */
    public Punishment getActiveIpBan(String ip) {
        return first(punishments("SELECT * FROM punishments WHERE ip = ? AND type IN ('IPBAN', 'TEMPIPBAN') "
                + "AND active = 1 " + LONGEST_FIRST, ip));
    }
    
    /**
     * Снимает активные наказания игрока указанного типа, оставляя их в истории
     */
    public void removePunishment(UUID uuid, String type) {
        update("UPDATE punishments SET active = 0 WHERE target_uuid = ? AND type = ? AND active = 1", uuid, type);
    }
    
    /**
     * Снимает активные IP баны адреса, оставляя их в истории
     */
    public void removeIpBan(String ip) {
        update("UPDATE punishments SET active = 0 WHERE ip = ? AND type IN ('IPBAN', 'TEMPIPBAN') AND active = 1", ip);
    }
    
    /**
     * История наказаний типа и его временной формы (BAN и TEMPBAN),
     * где игрок наказан или наказывал сам, включая снятые
     * 
     * @return Записи от новых к старым
     */
    public List<Punishment> getPunishmentHistory(UUID uuid, String type) {
        return punishments("SELECT * FROM punishments WHERE type IN (?, ?) AND (target_uuid = ? OR moderator_uuid = ?) "
                + "ORDER BY id DESC", type, "TEMP" + type, uuid, uuid);
    }
    
    /**
     * Предупреждения игрока, которые не сняты и не истекли
     * 
     * @return Записи от новых к старым
     */
    public List<Warning> getActiveWarnings(UUID uuid) {
        return warnings("SELECT * FROM warnings WHERE target_uuid = ? AND active = 1 AND (expires = -1 OR expires > ?) "
                + "ORDER BY id DESC", uuid, TimeUtils.currentTimeSeconds());
    }
    
    /**
     * Все предупреждения, где игрок предупрежден или предупреждал сам
     * 
     * @return Записи от новых к старым
     */
    public List<Warning> getWarningHistory(UUID uuid) {
        return warnings("SELECT * FROM warnings WHERE target_uuid = ? OR moderator_uuid = ? ORDER BY id DESC", uuid, uuid);
    }
    
    /**
     * Снимает до amount активных предупреждений игрока, начиная с новых
     */
    public void removeWarnings(UUID uuid, int amount) {
        update("UPDATE warnings SET active = 0 WHERE id IN (SELECT id FROM warnings WHERE target_uuid = ? AND active = 1 "
                + "AND (expires = -1 OR expires > ?) ORDER BY id DESC LIMIT ?)", uuid, TimeUtils.currentTimeSeconds(), amount);
    }
    
    /**
     * Сохраняет код привязки игрока, заменяя прежний
     */
    public void saveLinkCode(UUID uuid, String username, String code) {
        update("INSERT OR REPLACE INTO link_codes (uuid, username, code) VALUES (?, ?, ?)", uuid, username, code);
    }
    
    public UUID getUuidByLinkCode(String code) {
        return uuid(string("SELECT uuid FROM link_codes WHERE code = ?", code));
    }
    
    /**
     * Сохраняет связь игрока с Discord, заменяя прежнюю, и погашает его код привязки
     */
    public void linkDiscordAccount(UUID uuid, String username, String discordId) {
        update("INSERT OR REPLACE INTO discord_links (uuid, username, discord_id) VALUES (?, ?, ?)", uuid, username, discordId);
        update("DELETE FROM link_codes WHERE uuid = ?", uuid);
    }
    
    public UUID getUuidByDiscordId(String discordId) {
        return uuid(string("SELECT uuid FROM discord_links WHERE discord_id = ?", discordId));
    }
    
    public String getDiscordIdByUuid(UUID uuid) {
        return string("SELECT discord_id FROM discord_links WHERE uuid = ?", uuid);
    }
    
    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // UUIDs are stored as text.
            statement.setObject(i + 1, params[i] instanceof UUID ? params[i].toString() : params[i]);
        }
        return statement;
    }
    
    private void update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка записи в базу данных: " + e.getMessage());
        }
    }
    
    /** Читает строку результата запроса */
    private interface Row<T> {
        T read(ResultSet rs) throws SQLException;
    }
    
    private <T> List<T> query(String sql, Row<T> row, Object... params) {
        List<T> result = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                result.add(row.read(rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка чтения базы данных: " + e.getMessage());
        }
        return result;
    }
    
    private String string(String sql, Object... params) {
        return first(query(sql, rs -> rs.getString(1), params));
    }
    
    private List<Punishment> punishments(String sql, Object... params) {
        return query(sql, rs -> new Punishment(UUID.fromString(rs.getString("target_uuid")), rs.getString("target_name"),
                uuid(rs.getString("moderator_uuid")), rs.getString("moderator_name"), rs.getString("type"),
                rs.getString("reason"), rs.getLong("timestamp"), rs.getLong("expires"), rs.getString("ip")), params);
    }
    
    private List<Warning> warnings(String sql, Object... params) {
        return query(sql, rs -> new Warning(UUID.fromString(rs.getString("target_uuid")), rs.getString("target_name"),
                uuid(rs.getString("moderator_uuid")), rs.getString("moderator_name"), rs.getString("reason"),
                rs.getLong("timestamp"), rs.getLong("expires")), params);
    }
    
    private static <T> T first(List<T> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
    
    private static UUID uuid(String value) {
        return value == null ? null : UUID.fromString(value);
    }
}
