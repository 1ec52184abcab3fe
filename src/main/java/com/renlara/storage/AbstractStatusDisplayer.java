package com.renlara.storage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Watches a task on the event thread: shows it busy, shows each new status message and calls
 * taskEnded when the task is done or has failed.
 */
public abstract class AbstractStatusDisplayer implements StatusDisplayer {

    static final int POLL_MS = 100;

    protected AbstractTask currentTask;
    private Timer timer;
    private StatusMsg shownMsg;

    public synchronized void monitorProgress(AbstractTask task) {
        // A second call stops the timer of the earlier task, so only the newest task is polled.
        if (timer != null)
            timer.stop();
        currentTask = task;
        shownMsg = null;
        showBusy(true);
        // A javax.swing.Timer fires on the event thread, so poll may call the show methods
        // directly.
        timer = new Timer(POLL_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                poll((Timer) e.getSource());
            }
        });
        timer.start();
    }

    void poll(Timer t) {
        AbstractTask task = currentTask;
        StatusMsg msg = task.getStatusMsg();
        // When the task is done, its last message is passed on even if it was never shown. Without
        // a message, Done or Failed is made from the sign of the progress.
        if (task.isDone()) {
            t.stop();
            showBusy(false);
            taskEnded(msg != null ? msg : new StatusMsg(task.getProgress() < 0 ? "Failed" : "Done",
                    task.getProgress() < 0 ? StatusMsg.ERROR : StatusMsg.INFO));
        } else if (msg != null && msg != shownMsg) {
            shownMsg = msg;
            showStatusMsg(msg);
        }
    }
}
