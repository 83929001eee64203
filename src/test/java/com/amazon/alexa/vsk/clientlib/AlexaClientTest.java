/*
 * Drives the process-wide Alexa client through one run in a single test. The client is initialized
 * after an activity is created but before it starts, and a message is queued. Once the activity
 * resumes, the test checks which events the local event service received, their order, their
 * bearer token and the endpoint scope. Later checks cover the periodic poll and the property read
 * after the first activity is destroyed. The RefusedSerial shadow makes Build.getSerial throw, so
 * the client must run without a device serial. names() turns each received event into its header
 * name plus an optional cause type, so a whole run can be compared as one string.
 */
package com.amazon.alexa.vsk.clientlib;

import static com.cisco.infinitevideo.commonlib.players.PlayerHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The Alexa client against its local event service and the Login with Amazon stand-in. The
 * library is a process singleton, so one test runs it from start to poll, as an ordinary app on
 * API 29+ whose request for the device serial the platform refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AlexaClientTest.RefusedSerial.class)
public class AlexaClientTest {

    @Implements(Build.class)
    public static class RefusedSerial {
        @Implementation
        protected static String getSerial() {
            throw new SecurityException("not allowed to read the serial");
        }
    }

    /**
     * The event service fills this shared list from other threads, so every read below holds the
     * list's own lock.
     */
    private final List<JSONObject> received = AlexaClientEventMockAlexaService.INSTANCE.receivedEvents;

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        synchronized (received) {
            for (JSONObject event : received) {
                JSONObject message = event.getJSONObject("event");
                // Change reports come nested one level deeper, as event.event, so the inner object
                // is used when present. received.get(2) is read the same way further down.
                message = message.has("event") ? message.getJSONObject("event") : message;
                JSONObject header = message.getJSONObject("header");
                JSONObject payload = message.optJSONObject("payload");
                // Only events whose payload holds its own payload carry a cause. For those, the
                // cause type is appended after a space, giving for example "ChangeReport
                // APP_INTERACTION". All other events get an empty suffix.
                String cause = payload == null || !payload.has("payload") ? "" : " " + payload.getJSONObject("payload").getJSONObject("cause").getString("type");
                names.add(header.getString("name") + cause);
            }
        }
        return names;
    }

    @Test
    public void signsInThenPostsQueuedMessageDiscoveryChangeReportAndPolls() throws Exception {
        // A synchronized list, because the listener's callbacks may run on a worker thread.
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        AlexaClientManager.getSharedInstance().initialize(app, "skill-1", AlexaClientManager.SKILL_STAGE_DEVELOPMENT, "instance-1",
                Collections.singletonList(AlexaClientManager.PLAY_BACK_CONTROLLER_CAPABILITY));
        AlexaClientManager.getSharedInstance().sendMessage("{\"event\":{\"header\":{\"name\":\"Message\"}}}", new AlexaClientEventListener() {
            @Override
            public void onSuccess(int responseCode, String response) {
                answers.add("posted " + responseCode);
            }

            @Override
            public boolean onFailed(String jsonMessage, String errorMessage) {
                answers.add("failed " + errorMessage);
                return false;
            }
        });
        // This is a real sleep, giving a background post time to happen. The list must still be
        // empty, because no sign-in has taken place while the activity is only created.
        Thread.sleep(300);
        assertTrue("posted while signed out", received.isEmpty());

        // The clock moves 10 seconds forward before the activity starts and resumes. The queued
        // post and the sign-in are expected to go ahead only after that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        first.start().resume();
        // Three events are expected in this order: the queued Message, then the discovery
        // response, then an app-interaction change report. Only the message had a listener, so
        // exactly one answer, a 202, is recorded.
        idleUntil(() -> received.size() >= 3);
        assertEquals("[Message, Discover.Response, ChangeReport APP_INTERACTION]", names().toString());
        assertEquals("[posted 202]", answers.toString());
        // Every received event must carry this same token as "Bearer <token>" in its authorization
        // field.
        String token = AlexaClientAuthManager.INSTANCE.getAccessToken();
        assertTrue(token != null);
        synchronized (received) {
            for (JSONObject event : received)
                assertEquals("Bearer " + token, event.getString("authorization"));
        }
        // The change report's endpoint scope carries the same token as the authorization header.
        assertEquals(token, received.get(2).getJSONObject("event").getJSONObject("event").getJSONObject("endpoint")
                .getJSONObject("scope").getString("token"));

        // Twelve more seconds of main-looper time let the periodic timer fire, which adds a fourth
        // event with cause PERIODIC_POLL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        idleUntil(() -> received.size() >= 4);
        assertEquals("ChangeReport PERIODIC_POLL", names().get(3));

        // The first activity, created before the library, goes while the next one is on screen.
        Robolectric.buildActivity(Activity.class).setup();
        // The first activity is destroyed only after a second one is set up, so an activity stays
        // on screen throughout. The first reported property then has the value "True".
        first.pause().stop().destroy();
        assertEquals("True", AlexaClientEventHandler.INSTANCE.getJsonProperties().getJSONObject(0).getString("value"));
    }
}
