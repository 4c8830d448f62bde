// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {

    void kickPlayer(String message);

    InetSocketAddress getAddress();

    boolean hasPermission(String permission);
}
