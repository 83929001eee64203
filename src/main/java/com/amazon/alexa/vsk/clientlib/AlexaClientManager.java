/*
 * Process-wide entry point that apps configure and use to send messages. initialize does its setup
 * once, guarded by an atomic flag: it can point AlexaClientEventHandler at a locally started test
 * service, copies the skill settings, keeps an application-level context, creates the refresher
 * job's Handler and registers AlexaClientLifecycleHandler for activity callbacks. The setters
 * forward flag changes straight to AlexaClientEventHandler, and the package-private getters expose
 * the stored settings to the rest of the library. initialize has to run before any refresher event
 * is queued, because it creates the Handler those events post to.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AlexaClientManager {

    private static final boolean USE_LOCAL_TEST_SERVER = true;

    private static final String TAG    = AlexaClientManager.class.getSimpleName();

    public static final String SKILL_STAGE_DEVELOPMENT = "development";
    public static final String SKILL_STAGE_LIVE = "live";

    public static final String PLAY_BACK_CONTROLLER_CAPABILITY = "Alexa.PlaybackController";
    public static final String CHANNEL_CONTROLLER_CAPABILITY = "Alexa.ChannelController";
    public static final String SEEK_CONTROLLER_CAPABILITY = "Alexa.SeekController";
    public static final String REMOTE_VIDEO_PLAYER_CAPABILITY = "Alexa.RemoteVideoPlayer";

    public static final String PREFERENCE_WAIT_FOR_DOWN_CHANNEL_READY = "waitForDownChannelReady";

    /**
     * getAndSet lets only the first initialize call do the setup, even when calls run at the same
     * time. Later calls only log and return this, with the settings unchanged.
     */
    private AtomicBoolean isLibraryInitialized = new AtomicBoolean(false);

    private Context applicationContext;
    private String  applicationInstanceId;
    private String  skillId;
    private String  skillStage;
    private List<String> capabilities;
    private Map<String, String> preferences = new HashMap<String, String>();

    private AlexaClientManager() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getSharedInstance call, and class
     * initialization makes that construction happen once and thread-safely.
     */
    private static class AlexaClientManagerHolder {
        final static AlexaClientManager INSTANCE = new AlexaClientManager();
    }

    public static AlexaClientManager getSharedInstance() {
        return AlexaClientManagerHolder.INSTANCE;
    }

    public AlexaClientManager initialize(final Context applicationContext,
                                         final String skillId,
                                         final String skillStage,
                                         final String applicationInstanceId,
                                         final List<String> capabilities) {
        if (isLibraryInitialized.getAndSet(true)) {
            Log.i(TAG, "Library had been initialized already!");
        } else {
            // PLEASE REMOVE THE FOLLOWING CODE SECTION WHEN CLIENT LIBRARY
            // INTEGRATED WITH REAL/RELEASE ALEXA SERVICE!!!
            if (true == USE_LOCAL_TEST_SERVER) {
                AlexaClientEventMockAlexaService.INSTANCE.start();
                AlexaClientEventHandler.INSTANCE.setServer(AlexaClientEventMockAlexaService.INSTANCE.url());
                // Hands the handler a 10000 ms period for status refresher events while the local
                // server is in use.
                AlexaClientEventHandler.INSTANCE.setStatusRefresherEventPostPeriod(10000);
            }
            // END OF THE TEST CODE SECTION TO BE REMOVED LATER!!!

            Log.i(TAG, "Alexa Client Manager Initialization Started!");
            this.skillId = skillId;
            this.skillStage = skillStage;
            this.applicationInstanceId = applicationInstanceId;
            // Copies the caller's list, so later changes to it do not affect the stored
            // capabilities; a null list throws NullPointerException here.
            this.capabilities = new ArrayList<String>(capabilities);

            // An Activity is replaced by its application context, so the manager does not keep a
            // reference to the activity.
            if (applicationContext instanceof Activity) {
                this.applicationContext = applicationContext.getApplicationContext();
            } else {
                this.applicationContext = applicationContext;
            }

            // Creates the Handler with no Looper argument on the calling thread, so initialize
            // needs a thread with a Looper, such as the main thread.
            AlexaClientStatusRefresherEventPostJob.initialize();

            Application application;
            // Any other non-Activity context must be the Application itself; another Context type
            // throws ClassCastException on this cast.
            application = (Application) this.applicationContext;
            application.registerActivityLifecycleCallbacks(AlexaClientLifecycleHandler.INSTANCE);
        }
        return this;
    }

    /**
     * A later call with the same key overwrites the earlier value.
     */
    public AlexaClientManager setPreference(final String key, final String value) {
        preferences.put(key, value);
        return this;
    }

    public AlexaClientManager setAlexaEnabled(final boolean isAlexaEnabled) {
        AlexaClientEventHandler.INSTANCE.onAlexaEnabledChanged(isAlexaEnabled);
        return this;
    }

    public AlexaClientManager setDownChannelReady(final boolean isDownChannelReady) {
        AlexaClientEventHandler.INSTANCE.onDownChannelReadyChanged(isDownChannelReady);
        return this;
    }

    public void sendMessage(final String jsonMessage,
                            final AlexaClientEventListener alexaClientListener) {
        AlexaClientEventHandler.INSTANCE.sendMessage(jsonMessage, alexaClientListener);
    }

    /**
     * These return null until initialize has run.
     */
    Context getApplicationContext()         {return applicationContext;     }
    String  getApplicationInstanceId()      {return applicationInstanceId;  }
    String  getSkillId()                    {return skillId;                }
    String  getSkillStage()                 {return skillStage;             }
}
