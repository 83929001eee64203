/*
 * Stand-in for the Amazon Device Messaging receiver (a device service, not served here). The app
 * declares its subclass in the manifest for ACTION_REGISTRATION and ACTION_RECEIVE. Each intent it
 * receives goes to a new instance of the handler class it was built with: registration answers to
 * onRegistered / onUnregistered, and a push (ACTION_RECEIVE, whose extras are the message) to
 * onMessage. The handler runs on the main thread.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ADMMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private final Class<? extends ADMMessageHandlerBase> mHandlerClass;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
        mHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ADMMessageHandlerBase handler;
        try {
            handler = mHandlerClass.newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("ADMMessageReceiver", "cannot create " + mHandlerClass, e);
            return;
        }
        handler.attach(context.getApplicationContext());
        handler.onHandleIntent(intent);
    }
}
