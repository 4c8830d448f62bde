// Stand-in for Discord: Discord is not reached. A message becomes JDA's own MessageReceivedEvent over
// proxies of JDA's interfaces, and the replies queued on its channel are printed.
package standin;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.unions.MessageChannelUnion;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.EventListener;
import net.dv8tion.jda.api.requests.restaction.MessageCreateAction;

final class StandInDiscord {

    private interface Answer {
        /** The value of the called method, or null where the stand-in has none. */
        Object answer(String method, Object[] args);
    }

    private StandInDiscord() {
    }

    /** A Discord user writes text in the bot's channel. */
    static void send(EventListener bot, String userId, String text, PrintStream out) {
        User author = proxy(User.class, (method, args) -> switch (method) {
            case "getId" -> userId;
            case "isBot" -> false;
            default -> null;
        });
        MessageChannelUnion channel = proxy(MessageChannelUnion.class, (method, args) -> switch (method) {
            case "sendMessage" -> reply(() -> out.println("[discord] " + args[0]));
            case "sendMessageEmbeds" -> reply(() -> embeds(args).forEach(embed -> print(embed, out)));
            default -> null;
        });
        Message message = proxy(Message.class, (method, args) -> switch (method) {
            case "getContentRaw" -> text;
            case "getAuthor" -> author;
            case "getChannel" -> channel;
            // The message ID is always 0 here, and the JDA proxy answers no method at all.
            case "getIdLong" -> 0L;
            default -> null;
        });
        bot.onEvent(new MessageReceivedEvent(proxy(JDA.class, (method, args) -> null), 0, message));
    }

    private static MessageCreateAction reply(Runnable send) {
        return proxy(MessageCreateAction.class, (method, args) -> {
            if (!method.equals("queue")) {
                return null;
            }
            // Queue prints the reply at once on the calling thread, whereas JDA's queue sends the
            // request asynchronously.
            send.run();
            return Void.TYPE;
        });
    }

    private static List<MessageEmbed> embeds(Object[] args) {
        List<MessageEmbed> embeds = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof MessageEmbed embed) {
                embeds.add(embed);
            } else if (arg instanceof MessageEmbed[] more) {
                embeds.addAll(List.of(more));
            } else if (arg instanceof Collection<?> more) {
                more.forEach(embed -> embeds.add((MessageEmbed) embed));
            }
        }
        return embeds;
    }

    private static void print(MessageEmbed embed, PrintStream out) {
        out.println("[discord embed] " + embed.getTitle());
        if (embed.getDescription() != null && !embed.getDescription().isBlank()) {
            out.println(embed.getDescription().strip());
        }
        for (MessageEmbed.Field field : embed.getFields()) {
            out.println("  " + field.getName() + ": " + field.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "toString":
                    return type.getSimpleName();
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                default:
                    Object result = answer.answer(method.getName(), args == null ? new Object[0] : args);
                    if (result == null) {
                        // Any method the answer leaves null throws here, whereas JDA's own
                        // entities implement these methods.
                        throw new UnsupportedOperationException("Discord stand-in: " + type.getSimpleName() + "." + method.getName());
                    }
                    return result == Void.TYPE ? null : result;
            }
        });
    }
}
