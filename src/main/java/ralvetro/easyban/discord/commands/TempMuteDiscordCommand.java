/*
 * Handles a Discord temporary-mute request and follows the same sequence as the temporary ban. It
 * resolves the author's linked UUID, checks the arguments, the duration and the target, then
 * schedules the mute on the server main thread. Every failed check replies and returns before
 * scheduling. The success reply is queued without waiting for the mute task to run.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.discord.DiscordCommandSender;
import ralvetro.easyban.utils.TimeUtils;

import java.util.UUID;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class TempMuteDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public TempMuteDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        String discordId = event.getAuthor().getId();
        UUID uuid = plugin.getLinkManager().getMinecraftUuid(discordId);
        if (uuid == null) {
            event.getChannel().sendMessage("❌ Вы не привязали свой Minecraft аккаунт! Используйте `/linkdiscord` в игре.").queue();
            return;
        }

        if (args.length < 3) {
            event.getChannel().sendMessage("❌ Использование: !tm <ник> <время> <причина>").queue();
            return;
        }

        String targetName = args[0];
        String timeStr = args[1];
        StringBuilder reasonBuilder = new StringBuilder();
        // Every argument from the third onward is joined with spaces into the reason; for example,
        // [Alex, 30m, flood, chat] gives "flood chat".
        for (int i = 2; i < args.length; i++) reasonBuilder.append(args[i]).append(" ");
        String reason = reasonBuilder.toString().trim();

        long duration = TimeUtils.parseTime(timeStr);
        // Zero or negative durations are refused here, so mute never receives a non-positive
        // length.
        if (duration <= 0) {
            event.getChannel().sendMessage("❌ Неверный формат времени! Используйте: 1d, 1h, 1m, 1s").queue();
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        // An unknown name that has never joined and is not online is rejected before any sender is
        // built.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            event.getChannel().sendMessage("❌ Игрок `" + targetName + "` не найден!").queue();
            return;
        }

        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);
        DiscordCommandSender sender = new DiscordCommandSender(uuid, moderator.getName());

        Bukkit.getScheduler().runTask(plugin, () -> {
            // The mute is applied on the main thread, and the Discord author is recorded as the
            // moderator through the wrapped sender.
            plugin.getPunishmentManager().mute(target, sender, reason, duration);
        });

        event.getChannel().sendMessage("✅ Игрок `" + targetName + "` был замучен на " + TimeUtils.formatTime(duration) +
                "\n📝 Причина: " + reason + "\n👮 Модератор: " + moderator.getName()).queue();
    }
}
