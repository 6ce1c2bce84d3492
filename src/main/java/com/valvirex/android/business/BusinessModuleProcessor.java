package com.valvirex.android.business;

import android.log.L;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service's side of the screens: keeps the Messengers that the bound screens register and
 * sends each of them the service's messages (codes of com.valvirex.shared.Msg).
 */
public class BusinessModuleProcessor {

    private static final String TAG = "BusinessModuleProcessor";

    private final List<Messenger> messengers = new CopyOnWriteArrayList<>();

    public void registerMessenger(Messenger messenger) {
        if (messenger != null && !messengers.contains(messenger)) {
            messengers.add(messenger);
        }
    }

    public void unregisterMessenger(Messenger messenger) {
        messengers.remove(messenger);
    }

    public void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        sendMessage(message);
    }

    /**
     * Sends a copy of the message to every registered Messenger and drops those whose screen is
     * gone.
     */
    public void sendMessage(Message message) {
        for (Messenger messenger : messengers) {
            try {
                messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                L.w(TAG, "messenger gone, dropped", e);
                messengers.remove(messenger);
            }
        }
    }
}
