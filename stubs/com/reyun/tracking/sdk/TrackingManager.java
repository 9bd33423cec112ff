/*
 * Stand-in for the attribution service's task manager: one per type, each running the tasks it
 * is given in turn on its own worker thread.
 */
package com.reyun.tracking.sdk;

import com.reyun.tracking.core.TrackingType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingManager {
    private static final Map<TrackingType, TrackingManager> managers = new EnumMap<>(TrackingType.class);

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized TrackingManager getInstance(TrackingType type) {
        TrackingManager manager = managers.get(type);
        if (manager == null) {
            manager = new TrackingManager();
            managers.put(type, manager);
        }
        return manager;
    }

    public void submit(Runnable task) {
        worker.execute(task);
    }
}
