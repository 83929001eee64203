/*
 * Runs the pay-TV sign-in steps on top of the AccessEnablerManager singleton: startup,
 * authentication, authorization and logout. The steps are startup (initialize the manager and set
 * the requestor), authentication (log in, then read the user id from the auth cookie),
 * authorization (then post to the backend through Channel) and logout. Each flow first installs
 * its own adapter with setOnAccessEventListener and only then starts the manager call, so the
 * adapter is in place when the manager reports back. The adapter turns the manager's callback into
 * a call on the caller's listener, often with its own result and event type. logoutFlow acts only
 * when the manager reports eAuthNPassed, and on success it clears the cached user from both
 * PrefStore and AppConsts.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.cisco.infinitevideo.internal.PrefStore;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class AdobePassSDK {

    /**
     * If initInstance returns false, the caller gets (false, 0, exception) at once and no adapter
     * is installed. Otherwise the result arrives later, through the adapter, after setRequestId.
     */
    public void startUpFlow(final Context ctx, final AccessEnablerManager.OnAccessEventListener listener) {

        boolean rc = AccessEnablerManager.initInstance(ctx, true);
        if (!rc) {
            listener.onAccessEvent(false, 0, new Exception("init adobe pass library failed"));
        } else {
            AccessEnablerManager.getInstance().setOnAccessEventListener(new AccessEnablerManager.OnAccessEventListener() {
                @Override
                public void onAccessEvent(boolean result, int event_type, Exception warn) {
                    // Event type 0 from the manager is reported as a requestor failure with result
                    // false. Any other type is passed on as success, with the manager's exception
                    // as a warning, whatever the manager's own result flag was.
                    if (event_type == 0) {
                        listener.onAccessEvent(false, 0, new Exception("set requestor failed"));
                    } else {
                        listener.onAccessEvent(true, event_type, warn);
                    }
                }
            });

            // The requestor id comes from the show config key "adobe_pass_requestor_id";
            // getSkyToken reads the same key again.
            String reqId = JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id");
            AccessEnablerManager.mLog.v("{adobe pass sdk} startup flow: " + reqId);
            AccessEnablerManager.getInstance().setRequestId(ctx, reqId);
        }

    }

    /**
     * The caller always receives event type 10 from this flow. The result is true only when the
     * manager reports success and a cookie node yields a user id.
     */
    public void authNTokenFlow(final Context ctx, final AccessEnablerManager.OnAccessEventListener listener) {
        AccessEnablerManager.mLog.v("{adobe pass sdk} authNTokenFlow");

        // get mvpd and authN token
        AccessEnablerManager.getInstance().setOnAccessEventListener(new AccessEnablerManager.OnAccessEventListener() {
            @Override
            public void onAccessEvent(boolean result, int event_type, Exception fatal) {
                if (result) {
                    List<AuthNCookieReader.TreeNode> cookie = AccessEnablerManager.getInstance().readAuthNCookie();
                    // only succeeds if a data node with a user id is found
                    result = false;
                    try {
                        for (AuthNCookieReader.TreeNode next : cookie) {
                            // Only labels that begin exactly with {"data are parsed, and the first
                            // such node wins. For example, a label {"data":{"userID":"u1"}} links
                            // user u1. A null cookie list, or a node without data or userID,
                            // throws inside the try and ends as a failure.
                            if (next.getLabel().indexOf("{\"data") == 0) {
                                JSONObject obj = new JSONObject(next.getLabel());
                                JSONObject data = obj.getJSONObject("data");
                                String userId = data.getString("userID");
                                AppConsts.setLinked(userId);
                                AccessEnablerManager.mLog.v("{adobe pass sdk} got authN token: " + userId);
                                result = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.d(AdobePassSDK.class.getName(), "authNTokenFlow() error", e);
                        // The caught exception replaces the manager's one, so the caller sees why
                        // parsing failed.
                        fatal = e;
                        result = false;
                    }
                }
                listener.onAccessEvent(result, 10, fatal);
            }
        });
        AccessEnablerManager.getInstance().logIn(ctx);
    }

    /**
     * An authorization success is not forwarded as is. getSkyToken posts to the backend, and its
     * answer, with event type 1, becomes the caller's result. On failure, or if starting the post
     * throws, the caller gets false with the manager's event type.
     */
    public void authZTokenFlow(String source_id, final AccessEnablerManager.OnAccessEventListener listener) {
        AccessEnablerManager.getInstance().setOnAccessEventListener(new AccessEnablerManager.OnAccessEventListener() {
            @Override
            public void onAccessEvent(boolean result, int event_type, Exception warn) {
                if (result) {
                    // we have an authZ token
                    // get Sky auth Token
                    try {
                        getSkyToken(listener);
                        // Returning here skips the failure callback below; success or failure is
                        // reported later by getSkyToken's callback.
                        return;
                    } catch (Exception e) {
                        Log.d(AdobePassSDK.class.getName(), "authZTokenFlow() error", e);
                        warn = e;
                    }
                }
                listener.onAccessEvent(false, event_type, warn);
            }
        });
        AccessEnablerManager.getInstance().getAuthZ(source_id);
    }


    /**
     * Sends AppConsts.getExternalId() and the requestor id through Channel. The caller's result is
     * OmsObj.isApiSuccess on the response, always with event type 1.
     */
    private void getSkyToken(final AccessEnablerManager.OnAccessEventListener listener) throws UnsupportedEncodingException {
        String reqId = JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id");
        Channel.getInstance().postAdobePassAuthNToken(AppConsts.getExternalId(), reqId, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                listener.onAccessEvent(OmsObj.isApiSuccess(obj), 1, fatal);
            }
        });


    }

    /**
     * Sets the stored row to 0 and nulls the external id, token and app store email in both
     * PrefStore and the in-memory AppConsts, so neither copy keeps the old user.
     */
    static void clearCachedUser(Context ctx){
        PrefStore.setRow(0, ctx);
        PrefStore.setExtID(null, ctx);
        PrefStore.setToken(null, ctx);
        PrefStore.setAppStoreEmail(null, ctx);
        AppConsts.setExternalId(null);
        AppConsts.setAppstoreEmail(null);
        AppConsts.setToken(null);
    }

    public void logoutFlow(final Context ctx, final AccessEnablerManager.OnAccessEventListener listener) {

        final AccessEnablerManager man = AccessEnablerManager.getInstance();
        // In any other state the caller gets an immediate (false, 11, exception) and the manager
        // is not called.
        if (man.getStatus() == AccessEnablerManager.eAccessState.eAuthNPassed) {
            man.setOnAccessEventListener(new AccessEnablerManager.OnAccessEventListener() {
                @Override
                public void onAccessEvent(boolean result, int event_type, Exception warn) {

                    // Only event type 11 with a true result counts as success. Only then are the
                    // cached user and the manager's storage cleared, so a failed logout leaves
                    // local state as it was.
                    boolean res = (event_type == 11 && result);
                    if(res) {
                        clearCachedUser(ctx);
                        AccessEnablerManager.getInstance().clearStorageAll();
                    }
                    listener.onAccessEvent(res, event_type, warn);
                }
            });
            man.logOut(ctx);
        } else {
            listener.onAccessEvent(false, 11, new Exception("unexpected"));
        }

    }

}
