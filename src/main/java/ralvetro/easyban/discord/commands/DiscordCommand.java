/*
 * Contract for chat commands: receives the message event and arguments after the command name.
 */
package ralvetro.easyban.discord.commands;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

public interface DiscordCommand {
    void execute(MessageReceivedEvent event, String[] args);
}
