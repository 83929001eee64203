package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts activity callbacks for the whole application. Only activities created after registration
 * in AlexaClientManager.initialize are counted.
 */
enum AlexaClientLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private long mActivityCreatedCount;
    private long mActivityDestroyedCount;
    private long mActivityStartedCount;
    private long mActivityStoppedCount;

    /**
     * Visible while more activities are started than stopped. For example, 2 started and 1 stopped
     * means one activity is still on screen.
     */
    boolean isApplicationVisible() {
        return mActivityStartedCount > mActivityStoppedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityCreatedCount++;
        AlexaClientAuthManager.INSTANCE.onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean prevVisible = isApplicationVisible();
        mActivityStartedCount++;
        // Fires only on the change from no started activity to one, so starting a second activity
        // reports nothing.
        if ((false == prevVisible) && isApplicationVisible()) {
            AlexaClientEventHandler.INSTANCE.onVisibilityChanged(true);
        }
        AlexaClientAuthManager.INSTANCE.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AlexaClientAuthManager.INSTANCE.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ignore
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean prevVisible = isApplicationVisible();
        mActivityStoppedCount++;
        if (prevVisible && (false == isApplicationVisible())) {
            AlexaClientEventHandler.INSTANCE.onVisibilityChanged(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ignore
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityDestroyedCount++;
        // With >=, onExit fires once every created activity has been destroyed and none is started,
        // which also covers an activity created before registration; not for an activity that is
        // only being recreated. It can fire again if activities are created and destroyed later.
        if (mActivityDestroyedCount >= mActivityCreatedCount && !isApplicationVisible()
                && !activity.isChangingConfigurations()) {
            AlexaClientEventHandler.INSTANCE.onExit();
        }
    }
}
