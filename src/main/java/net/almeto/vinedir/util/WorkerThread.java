/*
 * Posts one empty message to the handler from a new thread, so the handler's looper runs the
 * follow-up once the thread is scheduled.
 */
package net.almeto.vinedir.util;

import android.os.Handler;

/**
 * Sends one empty message with the given code to the handler from its own thread.
 */
public class WorkerThread extends Thread {

    private Handler handler;
    private int messageWhat;

    public WorkerThread(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(messageWhat);
    }

}
