/*
 * Counts how many kicks a player issued as moderator, optionally limited to a recent period given
 * as the second argument. The lookup runs in an async Bukkit task. The result is sent as an embed
 * showing the period text and the count.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.models.Punishment;
import ralvetro.easyban.utils.TimeUtils;

import java.awt.Color;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class KickInfoDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public KickInfoDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !kickinfo <ник> [период]").queue();
            return;
        }

        String targetName = args[0];
        // A missing second argument means the whole history, and this same text is later shown as
        // the period.
        String period = args.length > 1 ? args[1] : "всё время";
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Punishment> history = plugin.getDatabaseManager().getPunishmentHistory(target.getUniqueId(), "KICK");

            long periodSeconds = 0;
            // Three spellings mean no limit. Any other text goes to TimeUtils.parseTime, and a
            // result of zero or less also leaves the filter off.
            if (!period.equals("всё время") && !period.equals("все") && !period.equals("all")) {
                periodSeconds = TimeUtils.parseTime(period);
            }

            // Example: if parseTime gives 86400 for 1d, only kicks with timestamps at or after now
            // minus 86400 seconds are counted.
            long cutoffTime = periodSeconds > 0 ? TimeUtils.currentTimeSeconds() - periodSeconds : 0;
            int issuedCount = 0;

            for (Punishment p : history) {
                if (periodSeconds > 0 && p.getTimestamp() < cutoffTime) continue;
                // Only kicks the player gave out are counted here; kicks they received are passed
                // over.
                if (p.getModeratorUuid() != null && p.getModeratorUuid().equals(target.getUniqueId())) {
                    issuedCount++;
                }
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("📊 Статистика киков: " + targetName);
            embed.setColor(Color.BLUE);
            embed.addField("📅 Период", period, true);
            embed.addField("🔨 Всего выдано", String.valueOf(issuedCount), true);

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
