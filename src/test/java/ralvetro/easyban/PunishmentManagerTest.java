/*
 * Calls PunishmentManager directly with the console as moderator and checks the kick and ban
 * output, notices and stored records, then how a sender's permissions cap a punishment's length.
 * Notices reach only players holding easyban.notify, as Mod does and Other does not. Limits are
 * 3600 seconds for easyban-helper, 86400 for easyban-moderator and -1, unlimited, for
 * easyban-admin and the console, while a player with none of these gets 0.
 */
package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import ralvetro.easyban.managers.PunishmentManager;

class PunishmentManagerTest extends PluginTestBase {

    @Test
    void kickDisconnectsNotifiesAndIsRecorded() {
        run("join Alex 10.0.0.5", "join Mod 10.0.0.9", "perm Mod easyban.notify", "join Other 10.0.0.10");
        // printed captures only the kick's output, leaving out the joins above.
        String out = printed(() -> plugin.getPunishmentManager().kick(Bukkit.getPlayer("Alex"), Bukkit.getConsoleSender(), "afk"));
        assertTrue(out.contains("[kick Alex] Вы были кикнуты с сервера!\nМодератор: CONSOLE\nПричина: afk"), out);
        assertTrue(out.contains("[to Mod] Игрок Alex кикнут модератором CONSOLE. Причина: afk"), out);
        assertFalse(out.contains("[to Other]"), out);
        // The kicked player is no longer online.
        assertNull(Bukkit.getPlayer("Alex"));
        // Exactly one KICK record is stored for Alex.
        assertEquals(1, plugin.getDatabaseManager().getPunishmentHistory(uuid("Alex"), "KICK").size());
    }

    @Test
    void permanentBanAndIpBan() {
        run("join Alex 10.0.0.5", "join Bob 10.0.0.5");
        CommandSender console = Bukkit.getConsoleSender();
        String ban = printed(() -> plugin.getPunishmentManager().ban(Bukkit.getOfflinePlayer("Alex"), console, "cheats", -1));
        assertTrue(ban.contains("[kick Alex] Вы забанены на сервере навсегда!\nПричина: cheats\nМодератор: CONSOLE"), ban);
        assertTrue(ban.contains("[to console] Игрок Alex забанен навсегда модератором CONSOLE. Причина: cheats"), ban);
        // A length of -1 stores type BAN rather than TEMPBAN.
        assertEquals("BAN", plugin.getDatabaseManager().getActiveBan(uuid("Alex")).getType());

        // The IP ban kicks Bob, who shares Alex's address, and the notice names Alex as the
        // player.
        String ipban = printed(() -> plugin.getPunishmentManager().ipban("10.0.0.5", Bukkit.getOfflinePlayer("Alex"), console, "alts", -1));
        assertTrue(ipban.contains("[kick Bob] Вы забанены на сервере навсегда!\nПричина: alts"), ipban);
        assertTrue(ipban.contains("[to console] IP игрока Alex забанен навсегда. Причина: alts"), ipban);
        assertTrue(plugin.getDatabaseManager().getActiveIpBan("10.0.0.5").isPermanent());
    }

    @Test
    void timeLimitsFollowTheHeldPermissions() {
        run("join Helper 10.0.0.1", "perm Helper easyban-helper",
            "join Mod 10.0.0.2", "perm Mod easyban-helper", "perm Mod easyban-moderator",
            "join Admin 10.0.0.3", "perm Admin easyban-admin", "join Plain 10.0.0.4");
        PunishmentManager manager = plugin.getPunishmentManager();
        assertTrue(manager.canPunishFor(Bukkit.getPlayer("Helper"), 3600));
        // 3601 is one second over the helper's 3600.
        assertFalse(manager.canPunishFor(Bukkit.getPlayer("Helper"), 3601));
        // A smaller held limit does not deny what a larger one allows.
        assertTrue(manager.canPunishFor(Bukkit.getPlayer("Mod"), 7200));
        assertTrue(manager.canPunishFor(Bukkit.getPlayer("Admin"), 999999999));
        // A permanent punishment (-1 or 0) needs an unlimited permission.
        assertFalse(manager.canPunishFor(Bukkit.getPlayer("Mod"), -1));
        assertFalse(manager.canPunishFor(Bukkit.getPlayer("Mod"), 0));
        assertTrue(manager.canPunishFor(Bukkit.getPlayer("Admin"), -1));
        // A player holding no limit permission gets 0, so even one second is refused.
        assertFalse(manager.canPunishFor(Bukkit.getPlayer("Plain"), 1));
        assertTrue(manager.canPunishFor(Bukkit.getConsoleSender(), 999999999));

        assertEquals(3600, manager.getMaxPunishmentTime(Bukkit.getPlayer("Helper")));
        // Mod holds both helper and moderator, and the larger limit, 86400, is reported.
        assertEquals(86400, manager.getMaxPunishmentTime(Bukkit.getPlayer("Mod")));
        assertEquals(-1, manager.getMaxPunishmentTime(Bukkit.getPlayer("Admin")));
        assertEquals(0, manager.getMaxPunishmentTime(Bukkit.getPlayer("Plain")));
        assertEquals(-1, manager.getMaxPunishmentTime(Bukkit.getConsoleSender()));
    }
}
