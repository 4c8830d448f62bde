/*
 * Removes a given number of warnings from a player on a Discord request. Only authors with a
 * linked Minecraft account get past the first check. The name and a positive count are then
 * validated, and the target must have joined before or be online. The deletion runs on the main
 * server thread through the scheduler. The confirmation and log embed go out at once with the
 * requested count, not a count of rows actually removed.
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

public class UnwarnDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public UnwarnDiscordCommand(EasyBan plugin) {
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

        // Both the name and the count are required; "!unwarn Steve" leaves one argument and gets
        // the usage text.
        if (args.length < 2) {
            event.getChannel().sendMessage("❌ Использование: !unwarn <ник> <количество>").queue();
            return;
        }

        String targetName = args[0];
        int amount;

        try {
            amount = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            event.getChannel().sendMessage("❌ Количество должно быть числом!").queue();
            return;
        }
        // Zero and negative values such as "-3" parse fine but stop here, so removeWarnings only
        // ever receives one or more.
        if (amount <= 0) {
            event.getChannel().sendMessage("❌ Количество должно быть больше нуля!").queue();
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        // A name Bukkit has no record of, neither joined before nor online now, stops here before
        // any database call.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            event.getChannel().sendMessage("❌ Игрок `" + targetName + "` не найден!").queue();
            return;
        }
        OfflinePlayer moderator = Bukkit.getOfflinePlayer(uuid);

        // Снимаем предупреждения
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getDatabaseManager().removeWarnings(target.getUniqueId(), amount);
        });

        event.getChannel().sendMessage("✅ Снято " + amount + " предупреждений с игрока `" + targetName + "`\n👮 Модератор: " + moderator.getName()).queue();

        Map<String, String> logFields = new HashMap<>();
        logFields.put("🔨 Модератор", moderator.getName());
        logFields.put("👤 Игрок", targetName);
        logFields.put("📊 Снято предупреждений", String.valueOf(amount));

        plugin.getDiscordBot().sendLogEmbed("✅ СНЯТИЕ ПРЕДУПРЕЖДЕНИЙ", Color.GREEN, logFields);
    }
}
