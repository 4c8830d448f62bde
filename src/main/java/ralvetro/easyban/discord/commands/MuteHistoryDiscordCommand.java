/*
 * Shows a player's mute history in Discord, looked up by the name in the first argument. The
 * database query runs in an async Bukkit task. Each returned mute is split into received (the
 * player was the target) or issued (the player was the moderator). Each side becomes one embed
 * field that includes the stored punishment type and is capped at Discord's 1024-character field
 * limit.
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

public class MuteHistoryDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public MuteHistoryDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        // When the name is missing, the usage text is sent and no task is scheduled.
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !mutehistory <ник>").queue();
            return;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Punishment> history = plugin.getDatabaseManager().getPunishmentHistory(target.getUniqueId(), "MUTE");

            // No rows means a plain text reply and no embed.
            if (history.isEmpty()) {
                event.getChannel().sendMessage("📋 У игрока `" + targetName + "` нет истории мутов.").queue();
                return;
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("🔇 История мутов: " + targetName);
            embed.setColor(Color.ORANGE);

            int receivedCount = 0;
            int issuedCount = 0;

            StringBuilder received = new StringBuilder();
            StringBuilder issued = new StringBuilder();

            for (Punishment p : history) {
                // The target test comes first, so a mute the player gave themselves counts once,
                // as received.
                if (p.getTargetUuid().equals(target.getUniqueId())) {
                    // Timestamps are stored in seconds, hence the multiplication by 1000 as a long
                    // before formatting; the type is printed as stored.
                    String line = String.format("**%s** | %s | От: %s | %s\n",
                            TimeUtils.formatDate(p.getTimestamp() * 1000L),
                            p.getType(), p.getModeratorName(), p.getReason());
                    received.append(line);
                    receivedCount++;
                } else if (p.getModeratorUuid() != null && p.getModeratorUuid().equals(target.getUniqueId())) {
                    String line = String.format("**%s** | %s | Кому: %s | %s\n",
                            TimeUtils.formatDate(p.getTimestamp() * 1000L),
                            p.getType(), p.getTargetName(), p.getReason());
                    issued.append(line);
                    issuedCount++;
                }
            }

            if (receivedCount > 0) {
                String receivedText = received.toString();
                // Example: a 2000-character list keeps its first 1020 characters plus three dots,
                // 1023 in total, under the limit.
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
