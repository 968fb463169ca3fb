// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
