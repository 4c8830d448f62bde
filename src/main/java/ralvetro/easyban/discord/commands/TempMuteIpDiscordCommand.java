/*
 * Handles the temporary IP mute command from the bot: it checks that the author has linked a
 * Minecraft account, reads the target, duration and reason, and needs the target online to learn
 * its address. On the server thread it then mutes each online player on that address, attributing
 * every mute to the moderator's Minecraft account. The reply is sent straight after scheduling, so
 * it goes out before the mutes are applied.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.discord.DiscordCommandSender;
import ralvetro.easyban.utils.TimeUtils;

import java.util.UUID;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Temporarily mutes every online player on the target's address, each through a mute of its own.
 */
public class TempMuteIpDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public TempMuteIpDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        // The link check runs before argument checks, so an unlinked author gets the link error
        // even when the arguments are wrong.
        String discordId = event.getAuthor().getId();
        UUID uuid = plugin.getLinkManager().getMinecraftUuid(discordId);
        if (uuid == null) {
            event.getChannel().sendMessage("❌ Вы не привязали свой Minecraft аккаунт!").queue();
            return;
        }

        if (args.length < 3) {
            event.getChannel().sendMessage("❌ Использование: !tmip <ник> <время> <причина>").queue();
            return;
        }

        String targetName = args[0];
        String timeStr = args[1];
        StringBuilder reasonBuilder = new StringBuilder();
        // Everything after the time is the reason: for "!tmip Alex 1d spam in chat" the args Alex,
        // 1d, spam, in, chat give the reason "spam in chat".
        for (int i = 2; i < args.length; i++) reasonBuilder.append(args[i]).append(" ");
        String reason = reasonBuilder.toString().trim();

        // parseTime returns -1 for malformed text and 0 for "0m"; both are rejected here, while
        // "1d12h" gives 129600.
        long duration = TimeUtils.parseTime(timeStr);
        if (duration <= 0) {
            event.getChannel().sendMessage("❌ Неверный формат времени!").queue();
            return;
        }

        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            event.getChannel().sendMessage("❌ Игрок должен быть онлайн для IP мута!").queue();
            return;
        }

        if (target.getAddress() == null) {
            event.getChannel().sendMessage("❌ Не удалось получить IP адрес игрока!").queue();
            return;
        }

        String ip = target.getAddress().getAddress().getHostAddress();
        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);
        // The mutes are recorded against the moderator's Minecraft UUID and name rather than a
        // Discord identity.
        DiscordCommandSender sender = new DiscordCommandSender(uuid, moderator.getName());

        // Punishing touches the Bukkit API, which belongs on the main thread, while this handler
        // runs on the bot's thread. The online list is read when the task runs, so players who
        // left in between, the target included, are skipped.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Addresses are compared as text, so only players on the same address are muted.
                if (player.getAddress() != null &&
                    player.getAddress().getAddress().getHostAddress().equals(ip)) {
                    plugin.getPunishmentManager().mute(player, sender, reason, duration);
                }
            }
        });

        // This confirms the request only; it doesn't wait for or count the mutes.
        event.getChannel().sendMessage("✅ IP игрока `" + targetName + "` был замучен на " + TimeUtils.formatTime(duration) +
                "\n📝 Причина: " + reason + "\n👮 Модератор: " + moderator.getName()).queue();
    }
}
