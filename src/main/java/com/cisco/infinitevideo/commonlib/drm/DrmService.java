package com.cisco.infinitevideo.commonlib.drm;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cisco.infinitevideo.api.drm.DrmMetadata;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gets the licence of a protected stream from its licence server, one service per DRM system.
 * A licence request posts the device's id to the server's URL in the background; the answer
 * ("success", or "status" with the refusal) goes to the registered monitors on the main looper.
 * Only PlayReady is known; another system cannot start (INIT_ERROR).
 */
public class DrmService {

    private static final String TAG = "1msdrm";
    static final String PLAYREADY = "playready";

    public enum DRM_SERVICE_STATE {
        IDLE, REQUESTING, LICENSED, REFUSED, INIT_ERROR
    }

    /** Status given to the monitors: see IDrmMonitor. */
    static final int STATUS_OK = 0;
    static final int STATUS_NOT_AUTHORIZED = 2;
    static final int STATUS_GENERAL = 1;

    private static final Map<String, DrmService> sServices = new HashMap<>();

    private final List<IDrmMonitor> monitors = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile DRM_SERVICE_STATE state;
    /** Counts the sessions so that the answer of a stopped one is dropped. */
    private int session = 0;

    private DrmService(String type) {
        state = PLAYREADY.equalsIgnoreCase(type) ? DRM_SERVICE_STATE.IDLE : DRM_SERVICE_STATE.INIT_ERROR;
    }

    public static synchronized DrmService getDrmService(String type) {
        DrmService service = sServices.get(type);
        if (service == null) {
            service = new DrmService(type);
            sServices.put(type, service);
        }
        return service;
    }

    public DRM_SERVICE_STATE getState() {
        return state;
    }

    public void registerDrmListener(IDrmMonitor monitor) {
        if (!monitors.contains(monitor))
            monitors.add(monitor);
    }

    public void unregisterDrmListener(IDrmMonitor monitor) {
        monitors.remove(monitor);
    }

    /** Requests the licence of the stream; the monitors hear the result. */
    public void play(DrmMetadata meta) {
        if (state == DRM_SERVICE_STATE.INIT_ERROR)
            return;
        final String url = meta.getLicenseUrl();
        final String type = meta.getDRMType();
        final int current = ++session;
        state = DRM_SERVICE_STATE.REQUESTING;
        ThreadPoolHelper.getScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_GENERAL;
                int code = 0;
                try {
                    ContentValues form = new ContentValues();
                    form.put("type", type);
                    form.put("device_id", AppConsts.getDeviceId());
                    JSONObject reply = new JSONObject(HttpClientUtils.instance().postJsonUrlRaw(url, form));
                    if (reply.optBoolean("success")) {
                        status = STATUS_OK;
                    } else {
                        code = reply.optInt("status");
                        status = code == 401 || code == 403 ? STATUS_NOT_AUTHORIZED : STATUS_GENERAL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "licence request to " + url, e);
                }
                answer(current, status, url, code);
            }
        });
    }

    private void answer(final int current, final int status, final String url, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != session)
                    return;
                state = status == STATUS_OK ? DRM_SERVICE_STATE.LICENSED : DRM_SERVICE_STATE.REFUSED;
                for (IDrmMonitor monitor : monitors)
                    monitor.onDrmUpdate(status, url, code);
            }
        });
    }

    /** Ends the session: an answer still on its way is dropped. */
    public void stopSession() {
        session++;
        if (state != DRM_SERVICE_STATE.INIT_ERROR)
            state = DRM_SERVICE_STATE.IDLE;
    }
}
