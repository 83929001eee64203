/*
 * Stand-in for Amazon Device Messaging (a device service, not served here). startRegister hands
 * out a new registration id and startUnregister withdraws it; each answer is a broadcast to this
 * app's ADMMessageReceiver, which passes it to its handler (onRegistered, onUnregistered). The id
 * lasts as long as the process.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {

    private static String sRegistrationId;

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getRegistrationId() {
        return sRegistrationId;
    }

    public void startRegister() {
        sRegistrationId = "adm-" + UUID.randomUUID();
        send(ADMMessageReceiver.EXTRA_REGISTRATION_ID, sRegistrationId);
    }

    public void startUnregister() {
        String oldId = sRegistrationId;
        sRegistrationId = null;
        send(ADMMessageReceiver.EXTRA_UNREGISTERED, oldId);
    }

    private void send(String extra, String registrationId) {
        Intent intent = new Intent(ADMMessageReceiver.ACTION_REGISTRATION)
                .setPackage(mContext.getPackageName())
                .putExtra(extra, registrationId);
        mContext.sendBroadcast(intent);
    }
}
