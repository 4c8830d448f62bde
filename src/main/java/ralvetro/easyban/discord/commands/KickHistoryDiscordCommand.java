/*
 * Shows a player's kick history in Discord, looked up by the name in the first argument. The
 * database query and embed building run in an async Bukkit task, so the lookup does not hold the
 * server thread. Each returned kick is sorted into what the player received (they were the target)
 * or what they issued (they were the moderator). Each side becomes one field, capped at Discord's
 * 1024-character field limit.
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

public class KickHistoryDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public KickHistoryDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        // Without a name there is nothing to look up, so the usage text is sent and no task is
        // scheduled.
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !kickhistory <ник>").queue();
            return;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Punishment> history = plugin.getDatabaseManager().getPunishmentHistory(target.getUniqueId(), "KICK");

            // An empty result ends with a plain text message instead of an empty embed.
            if (history.isEmpty()) {
                event.getChannel().sendMessage("📋 У игрока `" + targetName + "` нет истории киков.").queue();
                return;
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("👢 История киков: " + targetName);
            embed.setColor(Color.YELLOW);

            int receivedCount = 0;
            int issuedCount = 0;

            StringBuilder received = new StringBuilder();
            StringBuilder issued = new StringBuilder();

            for (Punishment p : history) {
                // The target match is tested first, so a kick where the player is both target and
                // moderator counts only as received.
                if (p.getTargetUuid().equals(target.getUniqueId())) {
                    // Stored timestamps are in seconds and are scaled by 1000 as a long before
                    // formatting.
                    String line = String.format("**%s** | От: %s | %s\n",
                            TimeUtils.formatDate(p.getTimestamp() * 1000L),
                            p.getModeratorName(), p.getReason());
                    received.append(line);
                    receivedCount++;
                } else if (p.getModeratorUuid() != null && p.getModeratorUuid().equals(target.getUniqueId())) {
                    String line = String.format("**%s** | Кому: %s | %s\n",
                            TimeUtils.formatDate(p.getTimestamp() * 1000L),
                            p.getTargetName(), p.getReason());
                    issued.append(line);
                    issuedCount++;
                }
            }

            if (receivedCount > 0) {
                String receivedText = received.toString();
                // Example: 1500 characters become the first 1020 plus three dots, 1023 in all,
                // which fits the limit.
                if (receivedText.length() > 1024) {
                    receivedText = receivedText.substring(0, 1020) + "...";
                }
                embed.addField("🔴 Получено (" + receivedCount + ")", receivedText, false);
            }

            if (issuedCount > 0) {
                String issuedText = issued.toString();
                if (issuedText.length() > 1024) {
                    issuedText = issuedText.substring(0, 1020) + "...";
                }
                embed.addField("🔨 Выдано (" + issuedCount + ")", issuedText, false);
            }

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
