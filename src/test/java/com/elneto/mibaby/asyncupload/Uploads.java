/*
 * Resets the process-wide upload manager between tests. It stops the old manager's monitor and
 * executor, clears the instance and both cached fragments, then builds and starts a new manager.
 */
package com.elneto.mibaby.asyncupload;

/**
 * The upload manager is a process-wide singleton that the application starts: a test starts it
 * as a new process would, so that no queue, thread, listener or cached transfer page of an
 * earlier test is left.
 */
public class Uploads {
    public static void startAsANewProcess() {
        SyncManager old = SyncManager.instance;
        // A manager whose monitorRunnable is null is dropped without being stopped.
        if (old != null && old.monitorRunnable != null) {
            old.stopMonitor();
            old.executor.shutdownNow();
        }
        SyncManager.instance = null;
        com.elneto.mibaby.asyncupload.fragment.UpLoadingFragment.fragment = null;
        com.elneto.mibaby.asyncupload.fragment.UpFinishFragment.fragment = null;
        SyncManager.getInstance().start();
    }
}
