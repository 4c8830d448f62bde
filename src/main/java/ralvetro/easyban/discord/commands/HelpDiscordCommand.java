package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;

import java.awt.Color;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

/**
 * Replies with one fixed embed that lists the Discord commands. The args are ignored, so any extra
 * text after the command still shows the same help.
 */
public class HelpDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public HelpDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle("📚 EasyBan - Помощь по командам Discord");
        embed.setColor(Color.BLUE);
        // The "!" prefix is part of the text, so it has to be edited by hand if the command prefix
        // changes.
        embed.setDescription("Все команды используются с префиксом `!`\n\n");

        // Every field passes inline=false, so each section takes a full row of the embed.
        embed.addField("🔨 Команды модерации",
                "`!tm <ник> <время> <причина>` - Временный мут\n" +
                        "`!tb <ник> <время> <причина>` - Временный бан\n" +
                        "`!tbip <ник> <время> <причина>` - Временный IP бан\n" +
                        "`!warn <ник> <время> <причина>` - Выдать предупреждение",
                false);

        embed.addField("✅ Снятие наказаний",
                "`!unban <ник>` - Снять бан\n" +
                        "`!unbanip <ip>` - Снять IP бан\n" +
                        "`!unmute <ник>` - Снять мут\n" +
                        "`!unwarn <ник> <количество>` - Снять предупреждения",
                false);

        embed.addField("📋 История наказаний",
                "`!banhistory <ник>` - История банов\n" +
                        "`!mutehistory <ник>` - История мутов\n" +
                        "`!kickhistory <ник>` - История киков\n" +
                        "`!warnhistory <ник>` - Активные предупреждения",
                false);

        embed.addField("📊 Статистика",
                "`!baninfo <ник> [период]` - Статистика банов\n" +
                        "`!muteinfo <ник> [период]` - Статистика мутов\n" +
                        "`!kickinfo <ник> [период]` - Статистика киков\n" +
                        "`!warninfo <ник> [период]` - Статистика варнов",
                false);

        embed.addField("🔗 Привязка аккаунта",
                "`!link <код>` - Привязать Minecraft аккаунт\n" +
                        "Получите код в игре командой `/linkdiscord`",
                false);

        // These units are the ones users are told to use for the <время> and [период] arguments of
        // the commands listed above.
        embed.addField("⏰ Формат времени",
                "`s` - секунды, `m` - минуты, `h` - часы, `d` - дни\n" +
                        "Примеры: `1d`, `12h`, `30m`, `1d12h`",
                false);

        // Добавляем информацию о сайте с highlighted ссылкой
        embed.addField("📖 Документация",
                "🌐 [Официальный сайт](https://plugin-docs.example/)\n" +
                        "Полная документация, команды и FAQ",
                false);

        // The version comes from the plugin description at run time, so the footer needs no edit
        // on release.
        embed.setFooter("EasyBan v" + plugin.getDescription().getVersion(), null);

        // queue() sends the message without blocking, and no failure callback is attached.
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
}
