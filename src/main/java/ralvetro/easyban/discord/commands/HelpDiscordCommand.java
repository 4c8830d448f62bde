/*
 * Answers the help command with one embed that lists the moderation, removal, history, statistics
 * and linking commands, the time format and a documentation link. The prefix is read from the
 * running Discord bot on each call, so every usage line shows the configured prefix. The arguments
 * are ignored, and the footer carries the version from the plugin description.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class HelpDiscordCommand implements DiscordCommand {

    /**
     * Plugin instance, used only to reach the Discord bot for its prefix and the plugin
     * description for the version.
     */
    private final EasyBan plugin;

    public HelpDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        // A fresh builder is made per call, so nothing carries over between help requests.
        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle("📚 EasyBan - Помощь по командам Discord");
        embed.setColor(Color.BLUE);
        // The prefix is the one the bot reads commands with, so the help follows the config.
        String prefix = plugin.getDiscordBot().getPrefix();
        embed.setDescription("Все команды используются с префиксом `" + prefix + "`\n\n");

        // Each field passes false for inline, so every group takes its own full-width row instead
        // of sitting beside the next one.
        embed.addField("🔨 Команды модерации",
                "`" + prefix + "tm <ник> <время> <причина>` - Временный мут\n" +
                        "`" + prefix + "tb <ник> <время> <причина>` - Временный бан\n" +
                        "`" + prefix + "tbip <ник> <время> <причина>` - Временный IP бан\n" +
                        "`" + prefix + "warn <ник> <время> <причина>` - Выдать предупреждение",
                false);

        embed.addField("✅ Снятие наказаний",
                "`" + prefix + "unban <ник>` - Снять бан\n" +
                        "`" + prefix + "unbanip <ip>` - Снять IP бан\n" +
                        "`" + prefix + "unmute <ник>` - Снять мут\n" +
                        "`" + prefix + "unwarn <ник> <количество>` - Снять предупреждения",
                false);

        embed.addField("📋 История наказаний",
                "`" + prefix + "banhistory <ник>` - История банов\n" +
                        "`" + prefix + "mutehistory <ник>` - История мутов\n" +
                        "`" + prefix + "kickhistory <ник>` - История киков\n" +
                        "`" + prefix + "warnhistory <ник>` - Активные предупреждения",
                false);

        embed.addField("📊 Статистика",
                "`" + prefix + "baninfo <ник> [период]` - Статистика банов\n" +
                        "`" + prefix + "muteinfo <ник> [период]` - Статистика мутов\n" +
                        "`" + prefix + "kickinfo <ник> [период]` - Статистика киков\n" +
                        "`" + prefix + "warninfo <ник> [период]` - Статистика варнов",
                false);

        embed.addField("🔗 Привязка аккаунта",
                "`" + prefix + "link <код>` - Привязать Minecraft аккаунт\n" +
                        "Получите код в игре командой `/linkdiscord`",
                false);

        // Documents the duration syntax for the <время> and [период] arguments listed in the
        // fields above.
        embed.addField("⏰ Формат времени",
                "`s` - секунды, `m` - минуты, `h` - часы, `d` - дни\n" +
                        "Примеры: `1d`, `12h`, `30m`, `1d12h`",
                false);

        // Добавляем информацию о сайте с highlighted ссылкой
        embed.addField("📖 Документация",
                "🌐 [Официальный сайт](https://plugin-docs.example/)\n" +
                        "Полная документация, команды и FAQ",
                false);

        // The version comes from the plugin's own description, so the footer matches the loaded
        // plugin build without separate upkeep.
        embed.setFooter("EasyBan v" + plugin.getDescription().getVersion(), null);

        // queue sends the embed asynchronously through JDA to the channel the command came from;
        // nothing waits for the reply.
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
}
