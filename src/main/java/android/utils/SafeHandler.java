package android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly, so a pending message does not keep a
 * screen alive. Messages reach handleMessage(target, msg) while the target lives; once it is
 * gone they are dropped.
 */
public abstract class SafeHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public SafeHandler(T target) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        T target = reference.get();
        if (target != null) {
            handleMessage(target, msg);
        }
    }

    public abstract void handleMessage(T target, Message msg);
}
