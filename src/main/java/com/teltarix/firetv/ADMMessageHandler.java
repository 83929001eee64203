/*
 * Receives Amazon Device Messaging pushes and turns them into app actions. onMessage logs the
 * extras and makes sure the Channel singleton exists, initializing it first if needed;
 * handleIntent then dispatches on the lowercased "command" extra. Search commands resolve an
 * "externalId" URI to a movie through findMovie and then start playback or the detail screen, or
 * they open search with the first entity value. Other commands are rebroadcast inside the app.
 * admRegister keeps ADM registration and the Alexa client in step with an api_key.txt asset and
 * the channel option enable_adm. The static registrationId is shared by admRegister, onRegistered
 * and every forwarded intent.
 */
package com.teltarix.firetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager;
import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.AlexaResponseUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.amazon.AmazonLauncherBroadcaster;
import com.teltarix.firetv.legacy.search.SearchActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * Class.toString() puts "class " before the fully qualified name, so log tags carry that
     * prefix.
     */
    private static final String TAG = ADMMessageHandler.class.toString();
    /**
     * Set from ADM's cached id in admRegister and from onRegistered. It stays null until
     * registration completes and is copied into each forwarded intent.
     */
    private static String registrationId;

    public ADMMessageHandler() {
        super("infinite-video");
    }

    /**
     * Brings registration in line with the enabled state. If enabled with no id, it starts
     * registering; if disabled with an id, it unregisters; otherwise it does nothing. Registration
     * finishes asynchronously in onRegistered. The Alexa client is initialized whenever ADM is
     * enabled, even while registration is still pending.
     */
    public static void admRegister(Context ctx) {

        try {
            ADM adm = new ADM(ctx);

            boolean admEnabled = (hasApiKey(ctx) && Channel.getInstance().getOptionInt("enable_adm", 0) == 1);
            registrationId = adm.getRegistrationId();

            Log.d(TAG, "admRegister " + registrationId);

            if (admEnabled && registrationId == null) {
                adm.startRegister();

            } else if (!admEnabled && registrationId != null) {
                adm.startUnregister();
            }

            if (admEnabled) {
                AlexaClientManager manager = AlexaClientManager.getSharedInstance();

                String alexaSkillId = Channel.getInstance().getOptionString("alexa_skill_id");
                String applicationInstanceId = PrefStore.getGuid(ctx);
                List<String> capabilities = Arrays.asList("Alexa.PlaybackController", "Alexa.RemoteVideoPlayer");

                manager.initialize(ctx, alexaSkillId, "development", applicationInstanceId, capabilities);
                manager.setAlexaEnabled(true);
            }
        } catch (NoClassDefFoundError e) {
            // Reached when the ADM library classes are absent from the device, in which case
            // registration and the Alexa setup are both skipped.
            Log.e(TAG, "error, ADM class not present");
        }
    }

    /**
     * Only an exact top-level asset name matches. An IOException while listing the assets counts
     * as no key.
     */
    private static boolean hasApiKey(Context ctx) {
        boolean result = false;
        ctx.getAssets();
        try {
            for (String s : ctx.getAssets().list("")) {
                if (s.equals("api_key.txt")) {
                    result = true;
                    break;
                }
            }
        } catch (IOException x) {

        }
        return result;
    }

    @Override
    protected void onMessage(final Intent intent) {
        Log.d(TAG, "onMessage " + intent);

        final Bundle extras = intent.getExtras();

        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    Log.d(TAG, String.format("onMessage - %s: %s", key, value.toString()));
                }
            }
        }


        // A push can arrive before the app has initialized Channel. The intent is handled only
        // after initialization succeeds, and on failure the message is logged and dropped.
        if (Channel.getInstance() == null) {
            Channel.initInstance(getApplicationContext(), AppConsts.CHANNEL_CODE, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        handleIntent(intent);
                    } else {
                        Log.e(TAG, "Failed to initialize channel");
                    }
                }
            });
        } else {
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {

        // Lowercasing lets "SearchAndPlay" and "searchandplay" hit the same case.
        String command = intent.getStringExtra("command").toLowerCase();
        String response = null;

        Intent myIntent = new Intent(AppConsts.ADM_INTENT);
        // All incoming extras plus the registration id go onto one intent, so local receivers and
        // AlexaResponseUtils see the same data.
        myIntent.putExtras(intent.getExtras());
        myIntent.putExtra("android.support.coreui.registration_id", registrationId);

        switch (command) {
            case "searchandplay":
                handleSearchAndPlay(myIntent);
                // The response is built as soon as handleSearchAndPlay returns, not inside the
                // movie lookup callback.
                response = AlexaResponseUtils.makeAlexaResponse(myIntent);
                break;
            case "searchanddisplayresults":
                handleSearchAndDisplay(myIntent);
                response = AlexaResponseUtils.makeAlexaResponse(myIntent);
                break;
            default:
                // Any other command is only broadcast locally; response stays null, so no Alexa
                // message is sent.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(myIntent);
                break;
        }
        if (response != null) {
            AlexaClientManager.getSharedInstance().sendMessage(response, null);
        }
    }

    @Override
    protected void onRegistrationError(String s) {
        Log.e(TAG, "onRegistrationError " + s);
    }

    @Override
    protected void onRegistered(String regId) {
        registrationId = regId;
        Log.d(TAG, "onRegistered " + regId);
    }

    @Override
    protected void onUnregistered(String s) {
        Log.d(TAG, "onUnregistered " + s);
    }

    /**
     * Does nothing without "externalId". Playback starts from the current activity if there is
     * one, else from the application context, and a failed lookup is ignored.
     */
    private void handleSearchAndPlay(Intent intent) {

        if (intent.hasExtra("externalId")) {
            Uri uri = Uri.parse(intent.getStringExtra("externalId"));
            findMovie(uri, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        App.startVideo(App.getsCurrentActivity() != null ? App.getsCurrentActivity() : getApplicationContext(), (MovieClip) obj, false, false);
                    }
                }
            });
        }
    }

    private void handleSearchAndDisplay(Intent intent) {

        if (intent.hasExtra("externalId")) {
            Uri uri = Uri.parse(intent.getStringExtra("externalId"));
            findMovie(uri, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        App.startDetail(App.getsCurrentActivity() != null ? App.getsCurrentActivity() : getApplicationContext(), (MovieClip) obj);
                    }
                }
            });
        } else if (intent.hasExtra("entities")) {
            try {
                JSONArray entities = new JSONArray(intent.getStringExtra("entities"));

                String query = "";
                if (entities.length() > 0) {
                    query = entities.getJSONObject(0).optString("value");
                }
                Log.d(TAG, "SearchAndDisplay query: " + query);

                Context context;
                if (App.getsCurrentActivity() != null) {
                    context = App.getsCurrentActivity();
                } else {
                    context = getApplicationContext();
                }

                Intent searchIntent = new Intent(context, SearchActivity.class);
                searchIntent.putExtra("query", query.trim());

                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context.
                if (!(context instanceof Activity)) {
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(searchIntent);
            } catch (JSONException x) {
                Log.e(TAG, "Failed to parse json", x);
            }
        }
    }

    /**
     * A numeric video id wins, so "42" calls findMovie(42). Otherwise the source id is resolved to
     * a clip and findMovie runs again with that clip's id, so the callback always receives a
     * findMovie result. If neither id is usable, or the source lookup fails, the callback is never
     * invoked.
     */
    private void findMovie(Uri uri, final Channel.OnRemoteResultListener callback) {
        String videoId = AmazonLauncherBroadcaster.parseVideoId(uri);
        String sourceId = AmazonLauncherBroadcaster.parseSourceId(uri);

        if (videoId != null && isInteger(videoId)) {
            Channel.getInstance().findMovie(Integer.parseInt(videoId), callback);
        } else if (sourceId != null) {
            Channel.getInstance().findMovieBySourceId(sourceId, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    if (OmsObj.isApiSuccess(obj)) {
                        Channel.getInstance().findMovie(((MovieClip) obj).getId(), callback);
                    }
                }
            });
        }
    }

    /**
     * Strings that don't parse, such as "12a", or that overflow int, such as "9999999999", return
     * false and fall through to the source-id path.
     */
    private boolean isInteger(String source) {
        boolean result;
        try {
            Integer.parseInt(source);
            result = true;
        } catch (NumberFormatException n) {
            result = false;
        }
        return result;
    }
}
