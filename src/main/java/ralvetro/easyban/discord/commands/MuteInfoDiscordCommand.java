/*
 * Answers a Discord stats request for one named player with an embed of counts. The counts are of
 * the mute records in which that player appears as the moderator, optionally limited to a recent
 * period. Argument parsing and the offline-player lookup run on the calling thread. The database
 * read, the period filter, the counting and the channel reply all happen inside one asynchronous
 * Bukkit task.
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

public class MuteInfoDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public MuteInfoDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !muteinfo <ник> [период]").queue();
            return;
        }

        String targetName = args[0];
        // A missing second argument falls back to the same phrase that the later check treats as
        // no limit, and the embed shows that phrase as the period.
        String period = args.length > 1 ? args[1] : "всё время";

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // The history query and counting run off the server main thread, so this method returns
        // before the reply is sent.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Punishment> history = plugin.getDatabaseManager().getPunishmentHistory(target.getUniqueId(), "MUTE");
            long periodSeconds = 0;

            // Any of the three all-time spellings keeps periodSeconds at 0. Any other text goes to
            // parseTime, and a result of 0 or below also means no filtering.
            if (!period.equals("всё время") && !period.equals("все") && !period.equals("all")) {
                periodSeconds = TimeUtils.parseTime(period);
            }

            // Example: with a period of 3600 and a current time of 10000, the cutoff is 6400 and
            // records stamped before 6400 are skipped. With no period, the cutoff stays 0 and
            // nothing is skipped.
            long cutoffTime = periodSeconds > 0 ? TimeUtils.currentTimeSeconds() - periodSeconds : 0;

            int issuedCount = 0;
            int tempMuteCount = 0;
            int permMuteCount = 0;

            for (Punishment p : history) {
                if (periodSeconds > 0 && p.getTimestamp() < cutoffTime) continue;
                // A record counts only when its moderator UUID equals the target's own UUID, and a
                // null moderator is never counted. Each counted record is either TEMPMUTE or lands
                // in the permanent count, so issued always equals temp plus perm.
                if (p.getModeratorUuid() != null && p.getModeratorUuid().equals(target.getUniqueId())) {
                    issuedCount++;
                    if (p.getType().equals("TEMPMUTE")) tempMuteCount++;
                    else permMuteCount++;
                }
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("📊 Статистика мутов: " + targetName);
            embed.setColor(Color.BLUE);
            embed.addField("📅 Период", period, true);
            embed.addField("🔨 Всего выдано", String.valueOf(issuedCount), true);
            embed.addField("⏱️ Временных", String.valueOf(tempMuteCount), true);
            embed.addField("♾️ Постоянных", String.valueOf(permMuteCount), true);

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
