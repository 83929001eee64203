/*
 * Stand-in for a Google Cast session (a cast device, not served here): the connection to the
 * stand-in device and its media client.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient mClient = new RemoteMediaClient();
    private boolean mConnected = true;

    CastSession() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    void disconnect() {
        mConnected = false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mClient : null;
    }
}
