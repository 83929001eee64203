package com.teltarix.firetv;

import com.amazon.device.messaging.ADMMessageReceiver;

// Do not remove the Broadcast Receiver, as it allows your ADMMessageHandler class to communicate with ADM.
public class ADMBroadcastReceiver extends ADMMessageReceiver {

    /**
     * Constructor for the broadcast receiver.
     */
    public ADMBroadcastReceiver() {
        // Intents delivered to this receiver are passed on to ADMMessageHandler.
        super(ADMMessageHandler.class);
    }
}
