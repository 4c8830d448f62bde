/*
 * Checks the login and chat listeners against stored punishments: bans by name or by address
 * refuse pre-login with the reason and expiry, and mutes cancel chat with a message to the sender
 * alone. Records already past their expiry are ended when next checked, letting the login or the
 * message through.
 */
package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ListenersTest extends PluginTestBase {

    @Test
    void bannedPlayersAndAddressesAreRefusedAtLogin() {
        // 3600 seconds gives a temporary ban, shown with an expiry line, while -1 below gives the
        // permanent wording.
        plugin.getPunishmentManager().ban(Bukkit.getOfflinePlayer("Alex"), Bukkit.getConsoleSender(), "grief", 3600);
        String temporary = run("join Alex 10.0.0.5");
        assertTrue(temporary.contains("[login refused Alex] Вы забанены на сервере!\nПричина: grief"), temporary);
        assertTrue(temporary.contains("Истекает: "), temporary);

        plugin.getPunishmentManager().ban(Bukkit.getOfflinePlayer("Bob"), Bukkit.getConsoleSender(), "cheats", -1);
        String permanent = run("join Bob 10.0.0.6");
        assertTrue(permanent.contains("[login refused Bob] Вы забанены на сервере навсегда!"), permanent);

        run("join Carl 10.0.0.7");
        plugin.getPunishmentManager().ipban("10.0.0.7", Bukkit.getOfflinePlayer("Carl"), Bukkit.getConsoleSender(), "alts", -1);
        assertTrue(run("join Dave 10.0.0.7").contains("[login refused Dave] Вы забанены на сервере навсегда!\nПричина: alts"));
        assertTrue(run("join Eve 10.0.0.8").contains("[joined Eve]"));
    }

    @Test
    void expiredBansAreEndedAndTheLoginPasses() {
        // Both records ended ten seconds ago; the login must pass and leave neither the name ban
        // nor the IP ban active.
        saveExpired("Alex", "TEMPBAN", null);
        saveExpired("Alex", "TEMPIPBAN", "10.0.0.5");
        assertTrue(run("join Alex 10.0.0.5").contains("[joined Alex]"));
        assertNull(plugin.getDatabaseManager().getActiveBan(uuid("Alex")));
        assertNull(plugin.getDatabaseManager().getActiveIpBan("10.0.0.5"));
    }

    @Test
    void mutedChatIsCancelledWithTheMuteMessage() {
        run("join Alex 10.0.0.5");
        plugin.getPunishmentManager().mute(Bukkit.getOfflinePlayer("Alex"), Bukkit.getConsoleSender(), "spam", 600);
        String chat = run("chat Alex hello");
        assertTrue(chat.startsWith("[to Alex] Вы замучены! Причина: spam. Срок: "), chat);
        assertFalse(chat.contains("<Alex>"), chat);

        // Bob is muted before he joins, so the mute rests on his UUID; -1 reads Навсегда.
        plugin.getPunishmentManager().mute(Bukkit.getOfflinePlayer("Bob"), Bukkit.getConsoleSender(), "spam", -1);
        run("join Bob 10.0.0.6");
        assertEquals("[to Bob] Вы замучены! Причина: spam. Срок: Навсегда\n", run("chat Bob hello"));
    }

    @Test
    void expiredMuteIsEndedAndTheMessagePasses() {
        saveExpired("Alex", "TEMPMUTE", null);
        run("join Alex 10.0.0.5");
        assertEquals("<Alex> hello\n", run("chat Alex hello"));
        assertNull(plugin.getDatabaseManager().getActiveMute(uuid("Alex")));
    }
}
