/*
 * Checks DatabaseManager's queries on records written through the plugin's own instance: which
 * active ban or mute decides, that ended records leave the active queries but stay in history,
 * that IP bans are found by address, that warnings are ended newest first and expire, and that
 * link codes and links replace earlier ones. The final test drives the plugin through scripted
 * actions and checks that bans and history outlast a disable and re-enable.
 */
package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import ralvetro.easyban.managers.DatabaseManager;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.models.Warning;
import ralvetro.easyban.utils.TimeUtils;

class DatabaseManagerTest extends PluginTestBase {

    /**
     * Random per-test UUIDs keep rows written by other tests out of these queries.
     */
    private final UUID target = UUID.randomUUID();
    private final UUID moderator = UUID.randomUUID();
    /**
     * Taken once, so every record shares one timestamp and offsets such as now + 60 count from the
     * same instant.
     */
    private final long now = TimeUtils.currentTimeSeconds();

    private DatabaseManager db() {
        return plugin.getDatabaseManager();
    }

    /**
     * The IP is null, so these records never match an IP ban lookup.
     */
    private Punishment punishment(UUID who, UUID by, String type, long expires) {
        return new Punishment(who, "Target", by, "Mod", type, "reason", now, expires, null);
    }

    private Warning warning(String reason, long expires) {
        return new Warning(target, "Target", moderator, "Mod", reason, now, expires);
    }

    @Test
    void endedRecordsLeaveTheActiveOnesButStayInHistory() {
        db().savePunishment(punishment(target, moderator, "BAN", -1));
        db().savePunishment(punishment(target, moderator, "TEMPBAN", now + 60));
        // Roles swapped: this row enters the target's ban history through moderator_uuid, not
        // through the active ban query.
        db().savePunishment(punishment(moderator, target, "TEMPBAN", now + 60));
        db().savePunishment(punishment(target, moderator, "KICK", -1));
        db().savePunishment(punishment(target, moderator, "TEMPMUTE", now + 60));

        // The permanent ban decides over the newer temporary one, and only the exact type is ended.
        assertEquals("BAN", db().getActiveBan(target).getType());
        // Only type BAN is ended; the TEMPBAN stays active and now decides.
        db().removePunishment(target, "BAN");
        assertEquals("TEMPBAN", db().getActiveBan(target).getType());
        db().removePunishment(target, "TEMPBAN");
        assertNull(db().getActiveBan(target));
        assertEquals("TEMPMUTE", db().getActiveMute(target).getType());

        List<Punishment> bans = db().getPunishmentHistory(target, "BAN");
        // BAN history includes TEMPBAN: the ended BAN and TEMPBAN plus the ban the target issued
        // make 3.
        assertEquals(3, bans.size());
        assertEquals(1, bans.stream().filter(p -> target.equals(p.getModeratorUuid())).count());
        // The query also looks for TEMPKICK, which nothing stores, so only the kick counts.
        assertEquals(1, db().getPunishmentHistory(target, "KICK").size());
        assertEquals(1, db().getPunishmentHistory(target, "MUTE").size());
    }

    @Test
    void ipBansAreKeptByAddress() {
        // A null moderator UUID is accepted; the ban is keyed by address, so the target's player
        // ban query finds nothing.
        db().savePunishment(new Punishment(target, "Target", null, "CONSOLE", "TEMPIPBAN", "alts", now, now + 60, "10.0.0.5"));
        assertNull(db().getActiveBan(target));
        assertNull(db().getActiveIpBan("10.0.0.6"));
        assertEquals("10.0.0.5", db().getActiveIpBan("10.0.0.5").getIp());
        db().removeIpBan("10.0.0.5");
        assertNull(db().getActiveIpBan("10.0.0.5"));
    }

    @Test
    void warningsAreRemovedNewestFirstAndExpire() {
        db().saveWarning(warning("oldest", -1));
        // Already past expiry, so it is left out of the active list and of removal but stays in
        // history.
        db().saveWarning(warning("expired", now - 1));
        db().saveWarning(warning("middle", now + 60));
        db().saveWarning(warning("newest", -1));
        assertEquals(List.of("newest", "middle", "oldest"), db().getActiveWarnings(target).stream().map(Warning::getReason).toList());

        // Removes newest and middle; the expired warning is not counted toward the two.
        db().removeWarnings(target, 2);
        assertEquals(List.of("oldest"), db().getActiveWarnings(target).stream().map(Warning::getReason).toList());
        // An amount above the active count simply ends all that remain.
        db().removeWarnings(target, 5);
        assertTrue(db().getActiveWarnings(target).isEmpty());
        // History ignores active and expiry, so all 4 return, and the moderator finds the same 4
        // through moderator_uuid.
        assertEquals(4, db().getWarningHistory(target).size());
        assertEquals(4, db().getWarningHistory(moderator).size());
    }

    @Test
    void linksAreFoundBothWaysAndReplaced() {
        db().saveLinkCode(target, "Target", "AAAAAA");
        // Codes are keyed by player UUID, so the second code replaces the first.
        db().saveLinkCode(target, "Target", "BBBBBB");
        assertNull(db().getUuidByLinkCode("AAAAAA"));
        assertEquals(target, db().getUuidByLinkCode("BBBBBB"));

        // Linking also deletes the player's pending code.
        db().linkDiscordAccount(target, "Target", "111");
        assertNull(db().getUuidByLinkCode("BBBBBB"));
        assertEquals(target, db().getUuidByDiscordId("111"));
        assertEquals("111", db().getDiscordIdByUuid(target));

        // Relinking replaces the player's row, so the old Discord id stops resolving.
        db().linkDiscordAccount(target, "Target", "222");
        assertNull(db().getUuidByDiscordId("111"));
        assertEquals("222", db().getDiscordIdByUuid(target));
        assertNull(db().getDiscordIdByUuid(moderator));
    }

    @Test
    void dataSurviveARestart() throws Exception {
        linkSteve();
        run("join Alex 10.0.0.5", "discord 111 !tb Alex 1d grief", "discord 111 !unban Alex", "discord 111 !tb Alex 2d again");
        server.disable();
        enable();
        assertTrue(run("join Alex 10.0.0.5").contains("[login refused Alex]"));
        String history = run("discord 111 !banhistory Alex");
        // The lifted ban stays in history, so both bans are counted.
        assertTrue(history.contains("🔴 Получено (2): "), history);
        assertTrue(run("discord 111 !baninfo Steve").contains("🔨 Всего выдано: 2"));
    }
}
