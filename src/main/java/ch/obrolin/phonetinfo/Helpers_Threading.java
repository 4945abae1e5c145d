/*
 * Two base classes for tab loading. The one-shot task runs onPreExecute on the caller's thread and
 * doInBackground on a new named thread, then posts onPostExecute to the main looper. The repeating
 * subclass runs the same background step on one named scheduler thread. The result list object is
 * passed as is from the worker to the main thread.
 */
package ch.obrolin.phonetinfo;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background loading of a tab's rows: onPreExecute and onPostExecute run on the main thread,
 * doInBackground on a worker thread of the given name.
 */
public class Helpers_Threading {

    public static abstract class backgroundLoadListTask {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String threadName;

        public backgroundLoadListTask(String threadName) {
            this.threadName = threadName;
        }

        public abstract void onPreExecute();

        public abstract ArrayList<CustomDataStructure> doInBackground();

        public abstract void onPostExecute(ArrayList<CustomDataStructure> result);

        // Called on the main thread, like the tabs do from onResume and on refresh.
        public void execute() {
            onPreExecute();
            // A new thread per call, so calling execute twice runs two loads at once.
            new Thread(this::runInBackground, threadName).start();
        }

        void runInBackground() {
            ArrayList<CustomDataStructure> result = doInBackground();
            // Posting through the main looper's Handler puts onPostExecute on the UI thread,
            // whichever thread ran doInBackground.
            mainHandler.post(() -> onPostExecute(result));
        }
    }

    public static abstract class backgroundUpdateListTaskScheduledFixedDelay extends backgroundLoadListTask {

        private final ScheduledExecutorService executor;

        public backgroundUpdateListTaskScheduledFixedDelay(String threadName) {
            super(threadName);
            // One thread means runs never overlap; the factory only gives it the name.
            executor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, threadName));
        }

        // Repeats doInBackground and onPostExecute, delayMs after the end of each run, until shutdown.
        public void execute(long initialDelayMs, long delayMs) {
            onPreExecute();
            // The delay is fixed, not the rate: with delayMs 1000 and a run that takes 200 ms,
            // runs start about 1200 ms apart.
            executor.scheduleWithFixedDelay(this::runInBackground, initialDelayMs, delayMs, TimeUnit.MILLISECONDS);
        }

        public void shutdown() {
            executor.shutdown();
        }

        public boolean isShutdown() {
            return executor.isShutdown();
        }
    }
}
