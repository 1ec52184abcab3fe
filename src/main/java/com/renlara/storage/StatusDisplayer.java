package com.renlara.storage;

/**
 * Shows the progress of a task while it runs, and its end.
 */
public interface StatusDisplayer {

    /** Watches a task that has been started, until it ends. */
    void monitorProgress(AbstractTask task);

    /**
     * AbstractStatusDisplayer calls this with true when watching starts and with false when the
     * task is done.
     */
    void showBusy(boolean busy);

    void showStatusMsg(StatusMsg msg);

    /** The task ended; msg is its last status. */
    void taskEnded(StatusMsg msg);

    void clear();
}
