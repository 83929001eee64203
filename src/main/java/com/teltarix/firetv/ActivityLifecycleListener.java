/*
 * Tracks whether the app is in the foreground and reports session start and end through Channel,
 * with a one-second debounce. Each resume or pause cancels the pending task. So when switching
 * activities, where one pauses and the next resumes within the delay, the end task is cancelled
 * and no new event is sent. appRunning changes only when a task actually runs on the Timer thread.
 */
package com.teltarix.firetv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cisco.infinitevideo.api.Channel;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private boolean appRunning;

    private TimerTask task;
    /**
     * Delay in milliseconds before a start or end event is posted.
     */
    private static final long DELAY = 1000;
    private Timer timer = new Timer();

    public ActivityLifecycleListener() {
        appRunning = false;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (task != null) {
            task.cancel();
        }
        // A start is scheduled only when not already running; otherwise the cancel alone keeps the
        // session alive.
        if (!appRunning) {
            task = new TimerTask() {
                @Override
                public void run() {
                    appRunning = true;

                    Channel channel = Channel.getInstance();
                    // When no Channel instance exists, the state still flips but no event is sent.
                    if (channel != null) {
                        channel.postSessionStartTrack();
                    }
                }
            };
            timer.schedule(task, DELAY);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (task != null) {
            task.cancel();
        }
        if (appRunning) {
            task = new TimerTask() {
                @Override
                public void run() {
                    appRunning = false;
                    Channel channel = Channel.getInstance();
                    if (channel != null) {
                        channel.postSessionEndTrack();
                    }
                }
            };
            timer.schedule(task, DELAY);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
