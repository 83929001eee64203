/*
 * Event fan-out shared by the players: a subclass raises an Event, which goes first to the one
 * callback set through setCallback or init, then to each added listener.
 */
package com.cisco.infinitevideo.commonlib.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the players share: each event goes to the main callback, then to the listeners.
 */
abstract class AbstractPlayer implements IPlayerFactory.IPlayer {

    interface Event {
        void send(IPlayerFactory.PlayerCallback cb);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners during a send without disturbing
     * it.
     */
    private final List<IPlayerFactory.PlayerCallback> mListeners = new CopyOnWriteArrayList<>();
    IPlayerFactory.PlayerCallback mCallback;

    void raise(Event event) {
        if (mCallback != null)
            event.send(mCallback);
        for (IPlayerFactory.PlayerCallback listener : mListeners)
            event.send(listener);
    }

    /** Drops the callback and the listeners. */
    void dropCallbacks() {
        mListeners.clear();
        mCallback = null;
    }

    @Override
    public void addListener(IPlayerFactory.PlayerCallback new_callback) {
        // Null and repeated listeners are ignored, so each listener hears an event once.
        if (new_callback != null && !mListeners.contains(new_callback))
            mListeners.add(new_callback);
    }

    @Override
    public IPlayerFactory.PlayerCallback setCallback(IPlayerFactory.PlayerCallback new_callback) {
        // Returns the callback it replaces, null if none was set.
        IPlayerFactory.PlayerCallback previous = mCallback;
        mCallback = new_callback;
        return previous;
    }

    @Override
    public void removeListener(IPlayerFactory.PlayerCallback new_callback) {
        mListeners.remove(new_callback);
    }
}
