/*
 * Lists a player's active warnings in a Discord embed. The database read runs off the server
 * thread through runTaskAsynchronously, and the reply is sent from that same task. An empty list
 * gets a plain message; otherwise an orange embed shows the total and one line per warning. At
 * most ten warnings are written out, and the rest are summed up in a single closing line.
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

public class WarnHistoryDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public WarnHistoryDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !warnhistory <ник>").queue();
            return;
        }

        String targetName = args[0];
        // The name is resolved before scheduling, and the lambda captures both target and
        // targetName.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Warning> warnings = plugin.getDatabaseManager().getActiveWarnings(target.getUniqueId());

            if (warnings.isEmpty()) {
                event.getChannel().sendMessage("📋 У игрока `" + targetName + "` нет активных предупреждений.").queue();
                return;
            }

            EmbedBuilder embed = new EmbedBuilder();
            embed.setTitle("⚠️ Активные предупреждения: " + targetName);
            embed.setColor(Color.ORANGE);
            embed.setDescription("Всего: " + warnings.size());

            StringBuilder list = new StringBuilder();
            int count = 0;

            for (Warning w : warnings) {
                // count is incremented before the test, so entries 1 to 10 are written and the
                // eleventh pass appends the remainder; with 14 warnings, ten lines are listed and
                // then "... и еще 4".
                if (++count > 10) {
                    list.append("*... и еще ").append(warnings.size() - 10).append(" предупреждений*\n");
                    break;
                }

                // The stored times are multiplied by 1000 for formatDate, and the 1000L literal
                // keeps the product in long arithmetic.
                String expiry = w.isPermanent() ? "Постоянно" : TimeUtils.formatDate(w.getExpires() * 1000L);
                list.append(String.format("**%d.** %s | От: %s | %s | Истекает: %s\n",
                    count,
                    TimeUtils.formatDate(w.getTimestamp() * 1000L),
                    w.getModeratorName(),
                    w.getReason(),
                    expiry
                ));
            }

            // The whole list goes into one non-inline field under the description that holds the
            // total.
            embed.addField("Список", list.toString(), false);

            event.getChannel().sendMessageEmbeds(embed.build()).queue();
        });
    }
}
