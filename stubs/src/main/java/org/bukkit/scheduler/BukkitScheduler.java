package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the Bukkit API's scheduler: tasks run on the one console thread when time is
 * advanced, by the tick they fall due and then in the order they were scheduled.
 */
public class BukkitScheduler {
    private long tick;
    private int lastId;
    private final TreeMap<Long, List<Runnable>> due = new TreeMap<Long, List<Runnable>>();

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        // A negative delay is kept, unlike Bukkit, which treats it as zero.
        List<Runnable> tasks = due.get(tick + delay);
        if (tasks == null) {
            tasks = new ArrayList<Runnable>();
            due.put(tick + delay, tasks);
        }
        tasks.add(task);
        return ++lastId;
    }

    /**
     * Runs every task that falls due in the next ticks; a task that throws is printed with its
     * stack trace.
     */
    public void advance(long ticks) {
        long end = tick + ticks;
        while (!due.isEmpty() && due.firstKey() <= end) {
            tick = due.firstKey();
            List<Runnable> tasks = due.get(tick);
            Runnable task = tasks.remove(0);
            if (tasks.isEmpty()) {
                due.remove(tick);
            }
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        tick = end;
    }
}
