package ralvetro.easyban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ralvetro.easyban.models.Punishment;

class DiscordCommandsTest extends PluginTestBase {

    @BeforeEach
    void link() {
        linkSteve();
        run("join Alex 10.0.0.5", "join Bob 10.0.0.5", "join Carl 10.0.0.6");
    }

    /**
     * Sends one chat line as the player and reports whether it was broadcast as "<name> hi"; a
     * muted player's line never appears in that form.
     */
    private boolean chatShown(String name) {
        return run("chat " + name + " hi").contains("<" + name + "> hi");
    }

    @Test
    void tmMutesThePlayer() {
        // 10m is 600 seconds, echoed as 10м; Bob can still chat, so the mute holds for Alex alone.
        assertTrue(run("discord 111 !tm Alex 10m spam").contains("[discord] ✅ Игрок `Alex` был замучен на 10м"));
        assertFalse(chatShown("Alex"));
        assertTrue(chatShown("Bob"));
    }

    @Test
    void tmipMutesEveryoneOnTheAddress() {
        String reply = run("discord 111 !tmip Alex 10m spam");
        assertTrue(reply.contains("[discord] ✅ IP игрока `Alex` был замучен на 10м"), reply);
        assertFalse(chatShown("Alex"));
        assertFalse(chatShown("Bob"));
        assertTrue(chatShown("Carl"));
    }

    @Test
    void tbBansForTheParsedTime() {
        // 1d12h parses to 86400 + 43200 = 129600 seconds, shown as 1д 12ч; Alex is online, so he
        // is kicked at once.
        String reply = run("discord 111 !tb Alex 1d12h grief");
        assertTrue(reply.contains("[kick Alex] Вы забанены на сервере!"), reply);
        assertTrue(reply.contains("[discord] ✅ Игрок `Alex` был забанен на 1д 12ч\n📝 Причина: grief\n👮 Модератор: Steve"), reply);
        Punishment ban = plugin.getDatabaseManager().getActiveBan(uuid("Alex"));
        assertEquals(36 * 3600, ban.getExpires() - ban.getTimestamp());
        // The moderator stored is the Minecraft account linked to Discord id 111.
        assertEquals(uuid("Steve"), ban.getModeratorUuid());
        // A refused rejoin shows that the ban is stored, not only that a kick happened.
        assertTrue(run("join Alex 10.0.0.5").contains("[login refused Alex]"));
    }

    @Test
    void tbipBansTheAddress() {
        String reply = run("discord 111 !tbip Alex 1h alts");
        assertTrue(reply.contains("[kick Alex]") && reply.contains("[kick Bob]") && !reply.contains("[kick Carl]"), reply);
        assertTrue(reply.contains("[to console] [Discord] Steve: IP игрока Alex забанен на 1ч. Причина: alts"), reply);
        assertTrue(reply.contains("[discord] ✅ IP игрока `Alex` был забанен на 1ч"), reply);
        assertTrue(run("join Dave 10.0.0.5").contains("[login refused Dave]"));
    }

    @Test
    void unbanAndUnbanipEndTheBans() {
        // Alex is banned by name and Carl by address, so each unban command has its own record to
        // end.
        run("discord 111 !tb Alex 1d grief", "discord 111 !tbip Carl 1d alts");
        assertTrue(run("discord 111 !unban Alex").contains("✅ Игрок `Alex` был разбанен!"));
        // A second unban finds no active ban and answers with the error.
        assertTrue(run("discord 111 !unban Alex").contains("❌ Игрок `Alex` не забанен!"));
        assertTrue(run("discord 111 !unbanip 10.0.0.6").contains("✅ IP адрес `10.0.0.6` был разбанен!"));
        // Both joins pass, so both the name ban and the IP ban are lifted.
        assertTrue(run("join Alex 10.0.0.5", "join Carl 10.0.0.6").contains("[joined Alex]\n[joined Carl]"));
    }

    @Test
    void unmuteEndsTheMuteAndUnmuteipIsNotImplemented() {
        run("discord 111 !tm Alex 10m spam");
        assertTrue(run("discord 111 !unmute Alex").contains("✅ Игрок `Alex` был размучен!"));
        assertTrue(chatShown("Alex"));
        assertTrue(run("discord 111 !unmute Alex").contains("❌ Игрок `Alex` не замучен!"));
        assertTrue(run("discord 111 !unmuteip 10.0.0.5").contains("IP unmute пока не реализован"));
    }

    @Test
    void thirdWarningReachesTheAutoPunishRule() {
        // Each warning is told to the player in game with the running total and to Discord with
        // its term.
        String first = run("discord 111 !warn Bob 1d flood");
        assertTrue(first.contains("[to Bob] Вы получили предупреждение! Причина: flood. Всего предупреждений: 1"), first);
        assertTrue(first.contains("⚠️ Игрок `Bob` получил предупреждение!\n📝 Причина: flood\n⏱️ Срок: 1д"), first);
        assertNull(plugin.getDatabaseManager().getActiveBan(uuid("Bob")));
        // The third warning's term x does not parse yet is accepted and shown as Постоянно, while
        // !tb refuses such a time.
        String third = run("discord 111 !warn Bob 1d flood", "discord 111 !warn Bob x flood");
        assertTrue(third.contains("⏱️ Срок: Постоянно"), third);
        assertTrue(third.contains("[kick Bob]"), third);
        Punishment ban = plugin.getDatabaseManager().getActiveBan(uuid("Bob"));
        // Three warnings trigger an automatic TEMPBAN with a fixed reason, which kicks Bob.
        assertEquals("TEMPBAN", ban.getType());
        assertEquals("Получено 3 предупреждения", ban.getReason());
        // Unlike bans issued through !tb, the automatic one carries no moderator UUID.
        assertNull(ban.getModeratorUuid());
    }

    @Test
    void unwarnRemovesWarnings() {
        run("discord 111 !warn Bob 1d a", "discord 111 !warn Bob 1d b");
        // Removing 1 of 2 warnings leaves exactly one active.
        assertTrue(run("discord 111 !unwarn Bob 1").contains("✅ Снято 1 предупреждений с игрока `Bob`"));
        assertEquals(1, plugin.getDatabaseManager().getActiveWarnings(uuid("Bob")).size());
    }

    @Test
    void warnhistoryListsActiveWarningsAndWarninfoCountsIssued() {
        assertTrue(run("discord 111 !warnhistory Bob").contains("нет активных предупреждений"));
        // A term of 0 makes the second warning permanent, listed with Истекает: Постоянно.
        run("discord 111 !warn Bob 1d a", "discord 111 !warn Bob 0 b");
        String history = run("discord 111 !warnhistory Bob");
        assertTrue(history.contains("[discord embed] ⚠️ Активные предупреждения: Bob\nВсего: 2"), history);
        assertTrue(history.contains("**1.** ") && history.contains("| От: Steve | b | Истекает: Постоянно"), history);
        // Steve issued both warnings, so the count for the period 1d is 2, and the period is
        // echoed as typed.
        String info = run("discord 111 !warninfo Steve 1d");
        assertTrue(info.contains("📅 Период: 1d\n  🔨 Всего выдано: 2"), info);
    }

    @Test
    void historiesSplitReceivedAndIssued() {
        // The ended first ban still counts, so history holds past records as well as active ones.
        run("discord 111 !tb Alex 1d grief", "discord 111 !unban Alex", "discord 111 !tb Alex 2d again");
        String bans = run("discord 111 !banhistory Alex");
        assertTrue(bans.contains("🔴 Получено (2): ") && bans.contains("| TEMPBAN | От: Steve | again"), bans);
        // The same two records count as issued by Steve, the linked moderator.
        assertTrue(run("discord 111 !banhistory Steve").contains("🔨 Выдано (2): "));

        run("discord 111 !tm Bob 1h spam");
        String mutes = run("discord 111 !mutehistory Bob");
        assertTrue(mutes.contains("[discord embed] 🔇 История мутов: Bob\n  🔴 Получено (1): "), mutes);

        // A kick made in game is recorded too and listed among Steve's issued kicks with its
        // target.
        plugin.getPunishmentManager().kick(Bukkit.getPlayer("Carl"), Bukkit.getPlayer("Steve"), "afk");
        String kicks = run("discord 111 !kickhistory Steve");
        assertTrue(kicks.contains("🔨 Выдано (1): ") && kicks.contains("| Кому: Carl | afk"), kicks);
        assertTrue(run("discord 111 !kickhistory Nobody").contains("нет истории киков"));
    }

    @Test
    void infosCountIssuedPunishments() {
        // A -1 ban made in game plus a 1d ban through !tb give Steve two bans, one temporary and
        // one permanent.
        plugin.getPunishmentManager().ban(Bukkit.getOfflinePlayer("Carl"), Bukkit.getPlayer("Steve"), "x", -1);
        run("discord 111 !tb Alex 1d grief", "discord 111 !tm Bob 1h spam");
        plugin.getPunishmentManager().kick(Bukkit.getPlayer("Bob"), Bukkit.getPlayer("Steve"), "afk");
        String bans = run("discord 111 !baninfo Steve");
        // With no period argument the counts cover all time.
        assertTrue(bans.contains("📅 Период: всё время\n  🔨 Всего выдано: 2\n  ⏱️ Временных: 1\n  ♾️ Постоянных: 1"), bans);
        assertTrue(run("discord 111 !muteinfo Steve all").contains("🔨 Всего выдано: 1\n  ⏱️ Временных: 1"));
        assertTrue(run("discord 111 !kickinfo Steve").contains("🔨 Всего выдано: 1"));
        // Alex issued nothing, so the count is 0 rather than an error.
        assertTrue(run("discord 111 !baninfo Alex").contains("🔨 Всего выдано: 0"));
    }

    @Test
    void helpShowsTheCommands() {
        String help = run("discord 111 !help");
        assertTrue(help.startsWith("[discord embed] 📚 EasyBan - Помощь по командам Discord"), help);
        assertTrue(help.contains("`!tb <ник> <время> <причина>` - Временный бан"), help);
    }

    @Test
    void commandsCheckTheirInput() {
        // Discord id 222 has no linked account, so it may not punish.
        assertTrue(run("discord 222 !tb Alex 1d grief").contains("❌ Вы не привязали свой Minecraft аккаунт!"));
        // Without a reason the usage line is shown.
        assertTrue(run("discord 111 !tm Alex 1d").contains("❌ Использование: !tm <ник> <время> <причина>"));
        // x is not a known unit.
        assertTrue(run("discord 111 !tb Alex 1x grief").contains("❌ Неверный формат времени!"));
        // Nobody has never joined, so no player is found.
        assertTrue(run("discord 111 !tb Nobody 1d grief").contains("❌ Игрок `Nobody` не найден!"));
        // An IP ban reads the address from the online player, so an offline target is refused.
        assertTrue(run("discord 111 !tbip Nobody 1d grief").contains("❌ Игрок должен быть онлайн для IP бана!"));
        assertTrue(run("discord 111 !unwarn Bob x").contains("❌ Количество должно быть числом!"));
        // An unknown command gets no reply at all.
        assertTrue(run("discord 111 !unknown").isEmpty());
    }
}
