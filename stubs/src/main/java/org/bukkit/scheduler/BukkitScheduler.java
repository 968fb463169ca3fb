// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's ticks. A delay of 0 or less counts as 1, so a task never runs in the tick that scheduled
 * it; tasks due in the same tick run in the order they were scheduled.
 */
public class BukkitScheduler {
    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable body;
        final long period;
        final int order = nextOrder++;
        long due;
        boolean cancelled;

        Task(Plugin plugin, Runnable body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = tick + Math.max(1, delay);
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextOrder;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(new Task(plugin, task, 0, 0)); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(new Task(plugin, task, delay, 0)); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(new Task(plugin, task, delay, Math.max(1, period))); }

    private Task add(Task task) { tasks.add(task); return task; }

    public void cancelTasks(Plugin plugin) { tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel); }

    /** How many tasks of the plug-in are still waiting to run. */
    public int pendingTasks(Plugin plugin) { return (int) tasks.stream().filter(task -> task.plugin == plugin && !task.cancelled).count(); }

    public long getCurrentTick() { return tick; }

    /** Advances one tick and runs the tasks due; a task that throws is logged and the others still run. */
    public void tick() {
        tick++;
        List<Task> due = tasks.stream().filter(task -> task.due <= tick).sorted(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.order)).toList();
        for (Task task : due) {
            if (!task.cancelled) {
                try {
                    task.body.run();
                } catch (RuntimeException e) {
                    Logger.getLogger(task.plugin.getName()).log(Level.SEVERE, "Task of " + task.plugin.getName() + " threw", e);
                }
            }
            if (task.period > 0 && !task.cancelled) task.due += task.period; else tasks.remove(task);
        }
    }
}
