/*
 * Keeps one Handler per ModuleTag and forwards each message to the Handler of its receiver.
 * Registration and lookup share the object's lock, and a message for a tag with no Handler is only
 * logged and dropped.
 */
package vulture.module.base;

import android.log.L;
import android.os.Handler;
import android.os.Message;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands a module's messages to the Handler registered for the receiving module.
 */
public class MessageRouter {

    private static final String TAG = "MessageRouter";

    private final Map<ModuleTag, Handler> handlers = new EnumMap<>(ModuleTag.class);

    public synchronized void register(ModuleTag moduleTag, Handler handler) {
        handlers.put(moduleTag, handler);
    }

    public synchronized void unregister(ModuleTag moduleTag) {
        handlers.remove(moduleTag);
    }

    public void sendMessage(ModuleTag from, ModuleTag to, Message message) {
        Handler handler;
        // Only the map read is locked; the Handler is then posted to outside the lock, so its
        // queue is never entered while the router is held.
        synchronized (this) {
            handler = handlers.get(to);
        }
        if (handler == null) {
            L.w(TAG, "no module " + to + " for message " + message.what + " from " + from);
            return;
        }
        handler.sendMessage(message);
    }
}
