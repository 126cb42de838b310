package io.pelradex.sdk.utils.performance;

import android.content.Context;

import java.util.ArrayList;

/**
 * Collects performance samples (memory in use and the average FPS the game reported) between two
 * heartbeats, which send them as "metrics".
 */
public class PerformanceUtil {

    /**
     * volatile plus the second null check inside the lock ensure only one instance is created.
     */
    private static volatile PerformanceUtil mInstance = null;
    private static final Object lock = new Object();

    private final ArrayList<PerformanceMetric> metrics = new ArrayList<>();
    private final ArrayList<Double> fpsValues = new ArrayList<>();

    public static class PerformanceMetric {
        public long ts;
        public long usedMemory;
        public double fps;
    }

    public static PerformanceUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PerformanceUtil();
                }
            }
        }
        return mInstance;
    }

    public synchronized void recordFPSStat(double value) {
        fpsValues.add(value);
    }

    /**
     * Takes a sample: the memory in use now and the average of the FPS values reported since the
     * last sample (0 when none were).
     */
    public synchronized void recordPerformanceStats() {
        PerformanceMetric metric = new PerformanceMetric();
        metric.ts = System.currentTimeMillis();
        Runtime runtime = Runtime.getRuntime();
        // Heap the VM has allocated and not freed, in bytes.
        metric.usedMemory = runtime.totalMemory() - runtime.freeMemory();
        double sum = 0;
        for (double fps : fpsValues) {
            sum += fps;
        }
        // Example: 58, 60 and 62 give 60. The values are then cleared, so each sample covers only
        // its own interval.
        metric.fps = fpsValues.isEmpty() ? 0 : sum / fpsValues.size();
        fpsValues.clear();
        metrics.add(metric);
    }

    public synchronized ArrayList<PerformanceMetric> populatePerformanceMetrics() {
        // A copy, so the caller can read it while new samples are added.
        return new ArrayList<>(metrics);
    }

    public synchronized void clearMetrics() {
        metrics.clear();
    }
}
