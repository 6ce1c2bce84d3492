/*
 * Groups string constants and two helpers by use. Service builds the action of the app's own bound
 * service and turns an implicit bind intent into an explicit one. Call holds the call screen's
 * directions, and Receiver holds the broadcast actions and the permission they travel with.
 */
package com.valvirex.android.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The actions of the app's own intents: the service the screens bind, the call screen's
 * directions and the app's broadcasts.
 */
public final class IntentActions {

    private IntentActions() {
    }

    public static final class Service {

        private Service() {
        }

        /**
         * The action that NemoAppService answers to.
         */
        public static String getNemoService(Context context) {
            // The action is built from the package name, so each installed package answers only
            // its own action; a package "a.b" gives "a.b.action.NEMO_SERVICE".
            return context.getPackageName() + ".action.NEMO_SERVICE";
        }

        /**
         * The intent made explicit for the one service of this app that answers it; the intent
         * itself when none or several answer, or when it names its component already.
         */
        public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
            if (implicitIntent.getComponent() != null) {
                return implicitIntent;
            }
            // Flags 0 applies no extra filtering, so every service whose filter matches the intent
            // is listed.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(implicitIntent, 0);
            if (resolveInfos == null || resolveInfos.size() != 1) {
                return implicitIntent;
            }
            ResolveInfo serviceInfo = resolveInfos.get(0);
            // The copy keeps the original's action, data and extras, and the caller's implicit
            // intent is left as it was.
            Intent explicitIntent = new Intent(implicitIntent);
            // The component comes from the package and class name of the one resolved service.
            explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
            return explicitIntent;
        }
    }

    public static final class Call {

        private Call() {
        }

        /**
         * Tell the call screen whether it places a call or answers one.
         */
        public static final String OUTGOING = "com.valvirex.android.intent.action.CALL_OUTGOING";
        public static final String INCOMING = "com.valvirex.android.intent.action.CALL_INCOMING";
    }

    public static final class Receiver {

        private Receiver() {
        }

        public static final String CALL_STATE_CHANGE = "com.valvirex.android.intent.action.CALL_STATE_CHANGE";
        public static final String START_AUTOTEST = "com.valvirex.android.intent.action.START_AUTOTEST";

        /**
         * The signature permission that the app's own broadcasts are sent and received with.
         */
        public static final String APP_BROADCAST_PERMISSION = "com.valvirex.android.permission.APP_BROADCAST";
    }
}
