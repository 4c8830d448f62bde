/*
 * Links the sender's Discord account to a Minecraft account using a code obtained in game with
 * /linkdiscord. Users who are already linked are told so before any code is checked.
 */
package ralvetro.easyban.discord.commands;

import ralvetro.easyban.EasyBan;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;

public class LinkDiscordCommand implements DiscordCommand {

    private final EasyBan plugin;

    public LinkDiscordCommand(EasyBan plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(MessageReceivedEvent event, String[] args) {
        String discordId = event.getAuthor().getId();

        if (plugin.getLinkManager().isLinked(discordId)) {
            event.getChannel().sendMessage("✅ Ваш аккаунт уже привязан к Minecraft!").queue();
            return;
        }

        if (args.length < 1) {
            event.getChannel().sendMessage("❌ Использование: !link <код>\n💡 Получите код в игре командой `/linkdiscord`").queue();
            return;
        }

        // Upper-casing lets a code typed in lower case still match.
        String code = args[0].toUpperCase();


        // runTask moves the link attempt onto the server thread, and the reply is sent from there
        // once linkAccount reports success or failure.
        Bukkit.getScheduler().runTask(plugin, () -> {
            boolean success = plugin.getLinkManager().linkAccount(code, discordId);


            event.getChannel().sendMessage(success ?
                    "✅ Ваш Discord аккаунт успешно привязан к Minecraft!\nТеперь вы можете использовать команды модерации." :
                    "❌ Неверный код привязки!\n💡 Получите новый код в игре командой `/linkdiscord`").queue();
        });
    }
}
