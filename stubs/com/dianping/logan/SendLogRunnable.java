/* Working replacement for Logan's sender hook (see Logan.s): the project's subclass gets the day files to send and calls finish when done. */
package com.dianping.logan;

import java.io.File;

public abstract class SendLogRunnable implements Runnable {
    private File[] files;
    private volatile boolean finished;

    public abstract void sendLog(File[] logFiles);

    void setFiles(File[] files) {
        this.files = files;
    }

    @Override
    public void run() {
        finished = false;
        sendLog(files);
    }

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
