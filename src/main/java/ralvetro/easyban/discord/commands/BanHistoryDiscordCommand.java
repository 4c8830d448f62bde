/*
 * Discord command that lists a player's ban history in one embed, split into bans the player
 * received and bans the player issued as moderator. The name is resolved to an OfflinePlayer on
 * the calling thread. The database lookup, formatting and reply then all run in a Bukkit async
 * task.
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

public class BanHistoryDiscordCommand implements DiscordCommand {
    private final EasyBan plugin;

    public BanHistoryDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !banhistory <ник>").queue();
            return;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Punishment> history = plugin.getDatabaseManager().getPunishmentHistory(target.getUniqueId(), "BAN");
            
            // An empty result ends with a plain text reply instead of an embed.
            if (history.isEmpty()) {
                event.getChannel().sendMessage("📋 У игрока `" + targetName + "` нет истории банов.").queue();
                return;
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("📋 История банов: " + targetName);
            embed.setColor(Color.RED);

            int receivedCount = 0;
            int issuedCount = 0;
            StringBuilder received = new StringBuilder();
            StringBuilder issued = new StringBuilder();

            // An entry whose target is the player counts as received even when the player is also
            // its moderator, since the issued branch is tried only otherwise. Entries matching
            // neither are skipped, so a non-empty history can still produce an embed with only a
            // title.
            for (Punishment p : history) {
                if (p.getTargetUuid().equals(target.getUniqueId())) {
                    // The stored timestamp is in seconds and is multiplied by 1000 into
                    // milliseconds before formatting.
                    String line = String.format("**%s** | %s | От: %s | %s\n", 
                        TimeUtils.formatDate(p.getTimestamp() * 1000L), p.getType(), p.getModeratorName(), p.getReason());
                    received.append(line);
                    receivedCount++;
                } else if (p.getModeratorUuid() != null && p.getModeratorUuid().equals(target.getUniqueId())) {
                    String line = String.format("**%s** | %s | Кому: %s | %s\n", 
                        TimeUtils.formatDate(p.getTimestamp() * 1000L), p.getType(), p.getTargetName(), p.getReason());
                    issued.append(line);
                    issuedCount++;
                }
            }

            if (receivedCount > 0) {
                String receivedText = received.toString();
                // Discord caps an embed field value at 1024 characters; cutting to 1020 and
                // appending "..." gives 1023. The count in the field name still includes every
                // entry.
                if (receivedText.length() > 1024) receivedText = receivedText.substring(0, 1020) + "...";
                embed.addField("🔴 Получено (" + receivedCount + ")", receivedText, false);
            }

            if (issuedCount > 0) {
                String issuedText = issued.toString();
                if (issuedText.length() > 1024) issuedText = issuedText.substring(0, 1020) + "...";
                embed.addField("🔨 Выдано (" + issuedCount + ")", issuedText, false);
            }

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
