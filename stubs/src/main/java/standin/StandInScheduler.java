// Stand-in Minecraft server: the scheduler; sync tasks run as ticks advance, due async ones go to a daemon pool.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ticks advance only when tick() is called, so sync tasks run on the caller's thread; a
 * CraftBukkit scheduler is driven by the server's main loop twenty times a second.
 */
public final class StandInScheduler implements BukkitScheduler {

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", ex);
            } finally {
                if (period <= 0) {
                    live.remove(id);
                }
            }
        }
    }

    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final Map<Integer, Task> live = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "StandIn Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final Object asyncLock = new Object();
    private int runningAsync;
    private long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** Advances one tick: runs due sync tasks in id order on the calling thread and submits due async ones. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            for (Task task : due) {
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.run();
            } else {
                submit(task);
            }
        }
    }

    private void submit(Task task) {
        synchronized (asyncLock) {
            runningAsync++;
        }
        try {
            async.execute(() -> {
                try {
                    task.run();
                } finally {
                    synchronized (asyncLock) {
                        runningAsync--;
                        asyncLock.notifyAll();
                    }
                }
            });
        } catch (RuntimeException rejected) {
            synchronized (asyncLock) {
                runningAsync--;
                asyncLock.notifyAll();
            }
        }
    }

    /** Waits (up to timeoutMillis) until no submitted async task is running; false on timeout. */
    boolean awaitAsync(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (asyncLock) {
            while (runningAsync > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    asyncLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    void shutdown() {
        synchronized (this) {
            live.values().forEach(task -> task.cancelled = true);
            live.clear();
            tasks.clear();
        }
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sync tasks and delayed async ones wait for the tick; an async task without delay starts at once. */
    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        long repeat = period < 0 ? -1 : Math.max(1, period);
        Task task;
        synchronized (this) {
            task = new Task(ids.incrementAndGet(), plugin, runnable, sync, currentTick + Math.max(1, delay), repeat);
            live.put(task.id, task);
            if (!sync && delay <= 0) {
                if (repeat > 0) {
                    task.nextRun = currentTick + repeat;
                    tasks.add(task);
                }
            } else {
                tasks.add(task);
            }
        }
        if (!sync && delay <= 0) {
            submit(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task task = live.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            tasks.remove(task);
        }
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(live.values())) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }
}
