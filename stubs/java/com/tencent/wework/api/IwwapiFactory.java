/*
 * Stand-in for the WeWork share SDK (no registry serves it). It stands for the SDK and the WeWork
 * app together: the app counts as installed, and each message it is asked to send is recorded,
 * in order, for a run to read through getSentMessages().
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaMessage;

import java.util.ArrayList;
import java.util.List;

public class IwwapiFactory {

    private static final IwwapiFactory INSTANCE = new IwwapiFactory();

    private final List<WWMediaMessage> sentMessages = new ArrayList<>();

    private final IWWAPI iwwapi = new IWWAPI() {
        @Override
        public boolean isWWAppInstalled() {
            return true;
        }

        @Override
        public boolean isWWAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendMessage(WWMediaMessage message) {
            synchronized (sentMessages) {
                sentMessages.add(message);
            }
            return true;
        }
    };

    public static IwwapiFactory getInstance() {
        return INSTANCE;
    }

    public IWWAPI getIwwapi() {
        return iwwapi;
    }

    public List<WWMediaMessage> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}
