// Stand-in for the Bukkit API: the server, as the plug-in and Bukkit's static calls reach it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    void broadcast(String message, String permission);

    CommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID uuid);

    Player getPlayer(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();
}
