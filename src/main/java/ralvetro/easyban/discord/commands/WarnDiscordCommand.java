/*
 * Issues a warning from Discord on behalf of the author's linked Minecraft account. The arguments
 * are split into a name, a duration string and a reason made of every remaining word. The duration
 * goes through TimeUtils.parseTime, and the moderator is wrapped in a DiscordCommandSender so the
 * punishment manager can record who issued the warning. The warn call is queued onto the server
 * thread, and the channel reply is built from the parsed duration straight away.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.discord.DiscordCommandSender;
import ralvetro.easyban.utils.TimeUtils;

import java.util.UUID;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class WarnDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public WarnDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        String discordId = event.getAuthor().getId();
        UUID uuid = plugin.getLinkManager().getMinecraftUuid(discordId);

        if (uuid == null) {
            event.getChannel().sendMessage("❌ Вы не привязали свой Minecraft аккаунт!").queue();
            return;
        }

        // Three parts are needed, so the reason must have at least one word.
        if (args.length < 3) {
            event.getChannel().sendMessage("❌ Использование: !warn <ник> <время> <причина>").queue();
            return;
        }

        String targetName = args[0];
        String timeStr = args[1];

        // Words from index 2 onward are joined with single spaces and the trailing space is
        // trimmed, so "!warn Steve 1d spam in chat" gives the reason "spam in chat".
        StringBuilder reasonBuilder = new StringBuilder();
        for (int i = 2; i < args.length; i++) {
            reasonBuilder.append(args[i]).append(" ");
        }
        String reason = reasonBuilder.toString().trim();

        long duration = TimeUtils.parseTime(timeStr);
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            event.getChannel().sendMessage("❌ Игрок `" + targetName + "` не найден!").queue();
            return;
        }

        // Создаем DiscordCommandSender
        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);
        DiscordCommandSender sender = new DiscordCommandSender(uuid, moderator.getName());

        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getPunishmentManager().warn(target, sender, reason, duration);
        });

        // A duration of zero or less is shown as permanent; anything larger is formatted back into
        // text by TimeUtils.
        String timeDisplay = duration > 0 ? TimeUtils.formatTime(duration) : "Постоянно";

        event.getChannel().sendMessage("⚠️ Игрок `" + targetName + "` получил предупреждение!\n📝 Причина: " + reason + "\n⏱️ Срок: " + timeDisplay + "\n👮 Модератор: " + moderator.getName()).queue();
    }
}
