/*
 * Builds a statistics embed from a player's warning history over an optional period. The period
 * argument defaults to all time. Any other value, apart from the all-time keywords, is parsed by
 * TimeUtils.parseTime into seconds and turned into a cutoff measured back from the current time.
 * Reading the history, filtering it, counting and replying all happen inside one asynchronous
 * task.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.models.Warning;
import ralvetro.easyban.utils.TimeUtils;

import java.awt.Color;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class WarnInfoDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public WarnInfoDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !warninfo <ник> [период]").queue();
            return;
        }

        String targetName = args[0];
        String period = args.length > 1 ? args[1] : "всё время";

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Warning> history = plugin.getDatabaseManager().getWarningHistory(target.getUniqueId());

            long periodSeconds = 0;
            // Three spellings mean no period and leave periodSeconds at 0.
            if (!period.equals("всё время") && !period.equals("все") && !period.equals("all")) {
                periodSeconds = TimeUtils.parseTime(period);
            }

            // A period of 604800 seconds gives cutoff = now − 604800, and earlier warnings are
            // skipped; with periodSeconds at 0, nothing is filtered.
            long cutoffTime = periodSeconds > 0 ? TimeUtils.currentTimeSeconds() - periodSeconds : 0;
            int issuedCount = 0;

            for (Warning w : history) {
                if (periodSeconds > 0 && (w.getTimestamp() < cutoffTime)) continue;

                // Считаем, сколько предупреждений выдал этот игрок
                if (w.getModeratorUuid() != null && w.getModeratorUuid().equals(target.getUniqueId())) {
                    issuedCount++;
                }
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("📊 Статистика предупреждений: " + targetName);
            embed.setColor(Color.BLUE);
            embed.addField("📅 Период", period, true);
            embed.addField("🔨 Всего выдано", String.valueOf(issuedCount), true);

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
