/*
 * Runs a Discord bot over JDA that turns prefixed chat messages into moderation commands and posts
 * log text or embeds to a configured channel. The constructor reads the prefix and fills the
 * command table once. start() then logs in and blocks until the gateway is ready. From then on JDA
 * calls onMessageReceived, which splits the text and hands the arguments to the matching
 * DiscordCommand. The jda field stays null until start builds the client, so shutdown and both log
 * senders check it first.
 */
package ralvetro.easyban.discord;

import ralvetro.easyban.EasyBan;
import ralvetro.easyban.discord.commands.BanHistoryDiscordCommand;
import ralvetro.easyban.discord.commands.BanInfoDiscordCommand;
import ralvetro.easyban.discord.commands.DiscordCommand;
import ralvetro.easyban.discord.commands.HelpDiscordCommand;
import ralvetro.easyban.discord.commands.KickHistoryDiscordCommand;
import ralvetro.easyban.discord.commands.KickInfoDiscordCommand;
import ralvetro.easyban.discord.commands.LinkDiscordCommand;
import ralvetro.easyban.discord.commands.MuteHistoryDiscordCommand;
import ralvetro.easyban.discord.commands.MuteInfoDiscordCommand;
import ralvetro.easyban.discord.commands.TempBanDiscordCommand;
import ralvetro.easyban.discord.commands.TempBanIpDiscordCommand;
import ralvetro.easyban.discord.commands.TempMuteDiscordCommand;
import ralvetro.easyban.discord.commands.TempMuteIpDiscordCommand;
import ralvetro.easyban.discord.commands.UnbanDiscordCommand;
import ralvetro.easyban.discord.commands.UnbanIpDiscordCommand;
import ralvetro.easyban.discord.commands.UnmuteDiscordCommand;
import ralvetro.easyban.discord.commands.UnmuteIpDiscordCommand;
import ralvetro.easyban.discord.commands.UnwarnDiscordCommand;
import ralvetro.easyban.discord.commands.WarnDiscordCommand;
import ralvetro.easyban.discord.commands.WarnHistoryDiscordCommand;
import ralvetro.easyban.discord.commands.WarnInfoDiscordCommand;

import java.awt.Color;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.requests.GatewayIntent;

public class DiscordBot extends ListenerAdapter {
    private final EasyBan plugin;
    /**
     * Assigned in start(); null before that or when the token check fails.
     */
    private JDA jda;
    /**
     * Maps a lowercase command name, without prefix, to its handler; filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, DiscordCommand> commands;
    
    /**
     * Set only at construction, so a changed config value is not picked up by this instance.
     */
    private String prefix;

    public DiscordBot(EasyBan plugin) {
        this.plugin = plugin;
        this.commands = new HashMap<>();
        this.prefix = plugin.getConfig().getString("discord.command-prefix", "!");
        registerCommands();
    }

    /**
     * Returns false without connecting when the token is absent or still the config placeholder,
     * and false when building or awaiting the connection throws; it returns true only after
     * awaitReady returns.
     */
    public boolean start() {
        String token = plugin.getConfig().getString("discord.token");
        
        if (token == null || token.equals("YOUR_DISCORD_BOT_TOKEN_HERE")) {
            plugin.getLogger().warning("Токен Discord бота не настроен в config.yml!");
            return false;
        }

        try {
            String activityType = plugin.getConfig().getString("discord.activity.type", "WATCHING");
            String activityText = plugin.getConfig().getString("discord.activity.text", "Minecraft Server");
            
            Activity activity = createActivity(activityType, activityText);
            
            // MESSAGE_CONTENT is needed for getContentRaw to carry the text of guild messages, and
            // registering this instance routes message events to onMessageReceived.
            jda = JDABuilder.createDefault(token)
                .enableIntents(
                    GatewayIntent.MESSAGE_CONTENT,
                    GatewayIntent.GUILD_MESSAGES
                )
                .addEventListeners(this)
                .setActivity(activity)
                .build();

            // Blocks the calling thread until the gateway is ready; an interruption lands in the
            // catch below and start reports failure.
            jda.awaitReady();
            plugin.getLogger().info("Discord бот успешно подключен!");
            plugin.getLogger().info("Статус бота: " + activityType + " " + activityText);
            return true;
        } catch (Exception e) {
            plugin.getLogger().severe("Не удалось запустить Discord бота: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Matching is case-insensitive, so "playing" and "Playing" both give a playing status; unknown
     * or misspelled types fall back to watching.
     */
    private Activity createActivity(String type, String text) {
        switch (type.toUpperCase()) {
            case "PLAYING":
                return Activity.playing(text);
            case "LISTENING":
                return Activity.listening(text);
            case "COMPETING":
                return Activity.competing(text);
            case "WATCHING":
            default:
                return Activity.watching(text);
        }
    }

    /**
     * Keys must stay lowercase because lookups lowercase the typed name; reusing a key replaces
     * the earlier handler.
     */
    private void registerCommands() {
        commands.put("tm", new TempMuteDiscordCommand(plugin));
        commands.put("tmip", new TempMuteIpDiscordCommand(plugin));
        commands.put("tb", new TempBanDiscordCommand(plugin));
        commands.put("tbip", new TempBanIpDiscordCommand(plugin));
        commands.put("unban", new UnbanDiscordCommand(plugin));
        commands.put("unbanip", new UnbanIpDiscordCommand(plugin));
        commands.put("unmute", new UnmuteDiscordCommand(plugin));
        commands.put("unmuteip", new UnmuteIpDiscordCommand(plugin));
        commands.put("warn", new WarnDiscordCommand(plugin));
        commands.put("unwarn", new UnwarnDiscordCommand(plugin));
        commands.put("warnhistory", new WarnHistoryDiscordCommand(plugin));
        commands.put("warninfo", new WarnInfoDiscordCommand(plugin));
        commands.put("banhistory", new BanHistoryDiscordCommand(plugin));
        commands.put("mutehistory", new MuteHistoryDiscordCommand(plugin));
        commands.put("kickhistory", new KickHistoryDiscordCommand(plugin));
        commands.put("baninfo", new BanInfoDiscordCommand(plugin));
        commands.put("muteinfo", new MuteInfoDiscordCommand(plugin));
        commands.put("kickinfo", new KickInfoDiscordCommand(plugin));
        commands.put("link", new LinkDiscordCommand(plugin));
        commands.put("help", new HelpDiscordCommand(plugin));
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Skipping bot authors stops the bot from reacting to its own replies or to other bots.
        if (event.getAuthor().isBot()) return;

        String message = event.getMessage().getContentRaw();
        if (!message.startsWith(prefix)) return;

        // Text after the prefix is split on runs of whitespace: "!tb  Steve 1d" gives parts [tb,
        // Steve, 1d], name "tb" and args [Steve, 1d]. A lone "!" gives [""], and "! tb" gives ["",
        // tb], so both yield an empty name that matches nothing.
        String[] parts = message.substring(prefix.length()).split("\\s+");
        // Only the name is lowercased, so "!TB" reaches the same handler as "!tb" while arguments
        // keep their case.
        String commandName = parts[0].toLowerCase();
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);

        DiscordCommand command = commands.get(commandName);
        if (command != null) {
            // Runs on the JDA event thread; the ban history and ban info handlers move their
            // database work to Bukkit's async scheduler.
            command.execute(event, args);
        }
    }

    /**
     * Does nothing if start never built a client.
     */
    public void shutdown() {
        if (jda != null) {
            jda.shutdown();
        }
    }

    public JDA getJda() {
        return jda;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * A log channel that is "0", empty or absent turns logging off. Send errors, including the
     * null from getTextChannelById for an unknown id, are caught and logged as warnings.
     */
    public void sendLog(String message) {
        String channelId = plugin.getConfig().getString("discord.log-channel", "0");
        if (channelId == null || channelId.equals("0") || channelId.isEmpty()) return;

        try {
            if (jda != null) {
                jda.getTextChannelById(channelId).sendMessage(message).queue();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Не удалось отправить лог в Discord: " + e.getMessage());
        }
    }

    /**
     * Each map entry becomes an inline field in the map's iteration order, and the embed is
     * stamped with the current time; the channel check and error handling match sendLog.
     */
    public void sendLogEmbed(String title, Color color, Map<String, String> fields) {
        String channelId = plugin.getConfig().getString("discord.log-channel", "0");
        if (channelId == null || channelId.equals("0") || channelId.isEmpty()) return;

        try {
            if (jda != null) {
                EmbedBuilder embed = new EmbedBuilder();
                embed.setTitle(title);
                embed.setColor(color);
                embed.setTimestamp(Instant.now());
                
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    embed.addField(entry.getKey(), entry.getValue(), true);
                }
                
                // queue() sends asynchronously, so a rejection from Discord after this point does
                // not reach the catch below.
                jda.getTextChannelById(channelId).sendMessageEmbeds(embed.build()).queue();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Не удалось отправить embed лог в Discord: " + e.getMessage());
        }
    }
}
