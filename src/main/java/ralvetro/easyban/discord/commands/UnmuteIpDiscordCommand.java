/*
 * Answers a Discord IP-unmute request with a fixed notice in the channel and takes no other
 * action.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public class UnmuteIpDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public UnmuteIpDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        // IP размуты пока не реализованы
        event.getChannel().sendMessage("⚠️ IP unmute пока не реализован.").queue();
    }
}
