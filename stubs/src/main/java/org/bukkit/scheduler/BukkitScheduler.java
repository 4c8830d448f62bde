// Stand-in for the Bukkit API: the scheduler, which here runs every task at once on the calling thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    public void runTask(Plugin plugin, Runnable task) {
        task.run();
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        task.run();
    }
}
