package com.cisco.infinitevideo.commonlib.utils;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;

/**
 * The cast state for the screens: whether the cast framework can run, whether a device is in
 * reach and whether a session is connected.
 */
public class ChromeCastSessionManagerHelper {

    private static CastContext sCastContext;

    /** Whether the cast framework starts on this device; it is kept for the other checks. */
    public static boolean isPlayServicesAvailable(Context context) {
        try {
            sCastContext = CastContext.getSharedInstance(context);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Whether a cast device is in reach; false before the framework has started. */
    public static boolean isChromecastAvailable() {
        return sCastContext != null && sCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    public static boolean isCastConnected(Context context) {
        if (!isPlayServicesAvailable(context))
            return false;
        CastSession session = sCastContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }
}
