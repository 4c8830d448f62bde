/*
 * Removes an IP ban for a literal address given from Discord, and only an author with a linked
 * Minecraft account may use it. Unlike the player unban, it checks nothing about the address. The
 * removal is scheduled on the main thread, a success reply is queued and a green log embed is
 * posted whatever the database holds.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class UnbanIpDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public UnbanIpDiscordCommand(EasyBan plugin) {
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

        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !unbanip <ip>").queue();
            return;
        }

        // The argument is used as typed with no format check, so any text is passed to removeIpBan
        // and echoed back in the reply.
        String ip = args[0];

        Bukkit.getScheduler().runTask(plugin, () -> {
            // Removal runs as a main-thread task, and the reply below is queued without waiting
            // for it.
            plugin.getDatabaseManager().removeIpBan(ip);
        });

        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);
        event.getChannel().sendMessage("✅ IP адрес `" + ip + "` был разбанен!\n👮 Модератор: " + moderator.getName()).queue();

        // The log embed records the moderator's name and the address exactly as it was given.
        Map<String, String> logFields = new HashMap<>();
        logFields.put("🔨 Модератор", moderator.getName());
        logFields.put("🌐 IP адрес", ip);
        plugin.getDiscordBot().sendLogEmbed("✅ РАЗБАН IP", Color.GREEN, logFields);
    }
}
