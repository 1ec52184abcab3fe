package com.renlara.storage;

/**
 * A piece of work run on its own thread. It reports its progress in progressPercentage: 1 to 99
 * while it runs, 100 when done and -1 when it failed; and its status through setInfoStatus and
 * setErrorStatus. A StatusDisplayer watches it.
 */
public abstract class AbstractTask implements Runnable {

    /**
     * These are volatile because the task thread writes them and the event thread reads them.
     */
    protected volatile int progressPercentage;
    private volatile StatusMsg statusMsg;

    protected void setInfoStatus(String text) {
        statusMsg = new StatusMsg(text, StatusMsg.INFO);
    }

    protected void setErrorStatus(String text) {
        statusMsg = new StatusMsg(text, StatusMsg.ERROR);
    }

    public StatusMsg getStatusMsg() {
        return statusMsg;
    }

    public int getProgress() {
        return progressPercentage;
    }

    /** true once the task has ended, well or not */
    public boolean isDone() {
        // progressPercentage starts at 0, which counts as running. A task that never sets 100 or a
        // negative value is never done.
        return progressPercentage == 100 || progressPercentage < 0;
    }

    public abstract void cancelTask();
}
