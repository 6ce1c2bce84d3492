package android.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler on a worker thread of its own: what is sent to it is handled off the main thread,
 * one message after another. Subclasses override handleMessage.
 */
public class ThreadedHandler extends Handler {

    public ThreadedHandler(String threadName) {
        super(startLooper(threadName));
    }

    private static Looper startLooper(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return thread.getLooper();
    }
}
