/*
 * Turns telephony call-state reports into two subclass callbacks: onPhoneCallReceived when ringing
 * starts and onPhoneCallEnded when the line next goes idle.
 */
package com.teltarix.firetv.mobile.phoneutils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public abstract class AbstractPhoneListener extends PhoneStateListener {

    /**
     * Set on the first ringing report and cleared on idle, so repeated ringing fires one callback,
     * idle without earlier ringing fires none, and any other state, such as off-hook, leaves it
     * unchanged.
     */
    private boolean isPhoneCalling = false;
    String LOG_TAG = "phoneListener";

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        if (TelephonyManager.CALL_STATE_RINGING == state) {
            // phone ringing
            if (!isPhoneCalling) {
                Log.i(LOG_TAG, "RINGING ");
                isPhoneCalling = true;
                onPhoneCallReceived();
            }
        }
        else if (TelephonyManager.CALL_STATE_IDLE == state) {
            if (isPhoneCalling) {
                Log.i(LOG_TAG, "IDLE ");
                isPhoneCalling = false;
                onPhoneCallEnded();
            }
        }
    }

    public abstract void onPhoneCallReceived();
    public abstract void onPhoneCallEnded();
}
