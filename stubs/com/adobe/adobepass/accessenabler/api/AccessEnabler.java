/*
 * Stand-in for the AccessEnabler (a pay-TV sign-in service, not served here). It keeps the
 * sign-in (authN) state where the app's storage code expects it: a serialised HashMap in
 * <external storage>/.adobepassdb_3, from requestor id to the authN token, JSON of the form
 * {"data":{"userID":...,"mvpd":...}}. The sign-in itself is done by the back-end stand-in server,
 * whose base URL is the system property backend.url (the app's own setting); answers that need it
 * come on the main looper, the others at once.
 * - setRequestor: setRequestorComplete(1), or 0 for an empty requestor id.
 * - checkAuthentication: setAuthenticationStatus from the stored state.
 * - getAuthentication: signed in: status 1; else displayProviderDialog with the channel's
 *   providers (<base>/paytv/providers.json), and once one is chosen (setSelectedProvider)
 *   navigateToUrl(its login page).
 * - getAuthenticationToken, called after the login page has redirected to ADOBEPASS_REDIRECT_URL:
 *   asks the server which user signed in on this device (<base>/adobepass/authn), stores that
 *   token, then status 1 (0 when nobody signed in).
 * - getAuthorization: setToken with a short media token, JSON {"requestor", "resource", "userID",
 *   "mvpd", "expires"}, when signed in; otherwise tokenRequestFailed.
 * - logout: forgets the token, then navigateToUrl(the logout page).
 * The pages are <base>/adobepass/authenticate/saml and <base>/adobepass/logout, each with
 * requestor_id, device_id, mso_id (login only) and redirect_url query parameters.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AccessEnabler {

    /** Where the login and logout pages send the browser when done (URL-encoded). */
    public static final String ADOBEPASS_REDIRECT_URL = "accessenabler%3A%2F%2Fsignin.done";
    private static final String BASE_URL_PROPERTY = "backend.url";

    private static final String TAG = "AccessEnabler";
    private static final String NOT_AUTHENTICATED = "User Not Authenticated";
    private static final long MEDIA_TOKEN_LIFE_MS = 7 * 60 * 1000L;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static AccessEnabler sInstance;

    private IAccessEnablerDelegate mDelegate;
    private String mRequestorId;
    private Mvpd mSelected;
    private final List<Mvpd> mProviders = new ArrayList<>();
    private final String mDeviceId = UUID.randomUUID().toString();

    private interface Answer {
        /** The server's JSON reply, or null when it could not be had. */
        void run(Object reply) throws JSONException;
    }

    public static class Factory {
        public static synchronized AccessEnabler getInstance(Context context) throws AccessEnablerException {
            if (sInstance == null) {
                sInstance = new AccessEnabler();
            }
            return sInstance;
        }
    }

    private AccessEnabler() {
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        mDelegate = delegate;
    }

    public void useHttps(boolean useHttps) {
        // The base URL setting names its own scheme.
    }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) {
        mRequestorId = requestorId;
        mDelegate.setRequestorComplete(requestorId == null || requestorId.isEmpty() ? 0 : 1);
    }

    public void checkAuthentication() {
        reportAuthentication(readToken() != null);
    }

    public void getAuthentication() {
        if (readToken() != null) {
            reportAuthentication(true);
        } else if (mSelected != null) {
            mDelegate.navigateToUrl(pageUrl("/adobepass/authenticate/saml", mSelected));
        } else {
            ask("/paytv/providers.json", reply -> {
                mProviders.clear();
                for (int i = 0; reply instanceof JSONArray && i < ((JSONArray) reply).length(); i++) {
                    JSONObject provider = ((JSONArray) reply).getJSONObject(i);
                    mProviders.add(new Mvpd(provider.getString("id"), provider.getString("name")));
                }
                mDelegate.displayProviderDialog(new ArrayList<>(mProviders));
            });
        }
    }

    public void setSelectedProvider(String mvpdId) {
        mSelected = null;
        if (mvpdId == null) {
            return;
        }
        for (Mvpd mvpd : mProviders) {
            if (mvpd.getId().equals(mvpdId)) {
                mSelected = mvpd;
                mDelegate.navigateToUrl(pageUrl("/adobepass/authenticate/saml", mvpd));
                return;
            }
        }
        mDelegate.setAuthenticationStatus(0, "Unknown provider " + mvpdId);
    }

    public void getAuthenticationToken() {
        if (readToken() != null) {
            reportAuthentication(true);
            return;
        }
        ask("/adobepass/authn?requestor_id=" + Uri.encode(mRequestorId) + "&device_id=" + mDeviceId, reply -> {
            if (reply instanceof JSONObject && ((JSONObject) reply).optBoolean("success")) {
                HashMap<String, String> store = readStore();
                store.put(mRequestorId, new JSONObject().put("data", ((JSONObject) reply).getJSONObject("data")).toString());
                writeStore(store);
                mSelected = null;
            }
            reportAuthentication(readToken() != null);
        });
    }

    public void getAuthorization(String resourceId) {
        JSONObject data = readToken();
        if (data == null) {
            mDelegate.tokenRequestFailed(resourceId, NOT_AUTHENTICATED, "Sign in with a provider first.");
            track("authorizationDetection", false, resourceId);
            return;
        }
        try {
            String token = new JSONObject().put("requestor", mRequestorId).put("resource", resourceId)
                    .put("userID", data.getString("userID")).put("mvpd", data.getString("mvpd"))
                    .put("expires", System.currentTimeMillis() + MEDIA_TOKEN_LIFE_MS).toString();
            mDelegate.setToken(token, resourceId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        track("authorizationDetection", true, resourceId);
    }

    public void logout() {
        HashMap<String, String> store = readStore();
        store.remove(mRequestorId);
        writeStore(store);
        mSelected = null;
        mDelegate.navigateToUrl(pageUrl("/adobepass/logout", null));
    }

    private void reportAuthentication(boolean authenticated) {
        mDelegate.setAuthenticationStatus(authenticated ? 1 : 0, authenticated ? null : NOT_AUTHENTICATED);
        track("authenticationDetection", authenticated, mRequestorId);
    }

    private void track(String event, boolean success, String subject) {
        mDelegate.sendTrackingData(event, new ArrayList<>(Arrays.asList(String.valueOf(success), subject)));
    }

    private String pageUrl(String path, Mvpd mvpd) {
        String url = baseUrl() + path + "?requestor_id=" + Uri.encode(mRequestorId) + "&device_id=" + mDeviceId;
        if (mvpd != null) {
            url += "&mso_id=" + Uri.encode(mvpd.getId());
        }
        return url + "&redirect_url=" + ADOBEPASS_REDIRECT_URL;
    }

    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "http://localhost").replaceAll("/+$", "");
    }

    /** Asks the server in the background; the answer runs on the main looper. */
    private void ask(final String pathAndQuery, final Answer answer) {
        new Thread(() -> {
            Object reply = null;
            try (InputStream in = new URL(baseUrl() + pathAndQuery).openStream()) {
                reply = new JSONTokener(IOUtils.toString(in, "UTF-8")).nextValue();
            } catch (Exception e) {
                Log.d(TAG, "no answer from " + pathAndQuery + ": " + e);
            }
            final Object result = reply;
            sHandler.post(() -> {
                try {
                    answer.run(result);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }).start();
    }

    /** The "data" object of the stored authN token of the current requestor, or null. */
    private JSONObject readToken() {
        String token = readStore().get(mRequestorId);
        try {
            return token == null ? null : new JSONObject(token).getJSONObject("data");
        } catch (JSONException e) {
            Log.d(TAG, "unreadable authN token: " + e);
            return null;
        }
    }

    private static File storeFile() {
        return new File(Environment.getExternalStorageDirectory(), ".adobepassdb_3");
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> readStore() {
        File file = storeFile();
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, String>) in.readObject();
        } catch (Exception e) {
            Log.d(TAG, "unreadable store: " + e);
            return new HashMap<>();
        }
    }

    private static void writeStore(HashMap<String, String> store) {
        File file = storeFile();
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(store);
        } catch (Exception e) {
            Log.d(TAG, "cannot write store: " + e);
        }
    }
}
