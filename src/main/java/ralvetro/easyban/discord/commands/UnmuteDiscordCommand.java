/*
 * Handles a Discord unmute request by mapping the author's Discord ID to a linked Minecraft UUID,
 * checking the arguments and the target's mute state, then clearing mute records on the server
 * thread. The channel reply and the green log embed are sent right after the removal is scheduled,
 * without waiting for that task to finish.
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

public class UnmuteDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public UnmuteDiscordCommand(EasyBan plugin) {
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
            event.getChannel().sendMessage("❌ Использование: !unmute <ник>").queue();
            return;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // The target is resolved by name only, and no joined-before check is made here, so the
        // mute lookup uses whatever UUID Bukkit returns for that name.
        if (!plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
            event.getChannel().sendMessage("❌ Игрок `" + targetName + "` не замучен!").queue();
            return;
        }

        // Снимаем мут
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Both the permanent and the temporary mute types are removed, so one command clears
            // either kind.
            plugin.getDatabaseManager().removePunishment(target.getUniqueId(), "MUTE");
            plugin.getDatabaseManager().removePunishment(target.getUniqueId(), "TEMPMUTE");
        });

        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);

        event.getChannel().sendMessage("✅ Игрок `" + targetName + "` был размучен!\n👮 Модератор: " + moderator.getName()).queue();

        Map<String, String> logFields = new HashMap<>();
        // The moderator shown in the log is the author's linked Minecraft account, not their
        // Discord name.
        logFields.put("🔨 Модератор", moderator.getName());
        logFields.put("👤 Игрок", targetName);

        plugin.getDiscordBot().sendLogEmbed("✅ РАЗМУТ", Color.GREEN, logFields);
    }
}
