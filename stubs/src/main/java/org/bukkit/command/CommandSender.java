// Stand-in for the Bukkit API: whoever runs a command or receives a message.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);
}
