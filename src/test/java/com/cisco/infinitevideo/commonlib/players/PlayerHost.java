package com.cisco.infinitevideo.commonlib.players;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Backend;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for the player tests: the back-end stand-in in-process, the channel started,
 * the media info of each stream (what a device learns from the stream: its length, read from the
 * stand-in's media file; a file it does not serve cannot be played) and a player root view.
 */
public class PlayerHost {

    public final Backend backend;
    public final Application app;

    public PlayerHost() throws Exception {
        backend = Backend.start();
        System.setProperty(AppConsts.BACKEND_PROPERTY, backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        AppConsts.init(app);
        ShadowMediaPlayer.setMediaInfoProvider(PlayerHost::mediaInfo);
        Result result = call(r -> Channel.initInstance(app, AppConsts.CHANNEL_CODE, r));
        assertTrue(OmsObj.isApiSuccess(result.obj));
    }

    public void stop() {
        backend.stop();
        System.clearProperty(AppConsts.BACKEND_PROPERTY);
    }

    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String body = new Scanner(new URL((String) field.get(source)).openStream(), "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile("#EXTINF:([\\d.]+)").matcher(body);
            int ms = m.find() ? (int) (Double.parseDouble(m.group(1)) * 1000) : 0;
            return new ShadowMediaPlayer.MediaInfo(body.contains("#EXT-X-ENDLIST") ? ms : 6 * 3600 * 1000, 0);
        } catch (IOException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A back-end call's result, which comes on the main looper. */
    public static class Result implements Channel.OnRemoteResultListener {
        public OmsObj obj;
        public Exception fatal;
        boolean done;

        @Override
        public void onResult(OmsObj obj, Exception fatal) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.obj = obj;
            this.fatal = fatal;
            done = true;
        }
    }

    public interface Call {
        void start(Result result);
    }

    public static Result call(Call call) {
        Result result = new Result();
        call.start(result);
        idleUntil(() -> result.done);
        return result;
    }

    /** Runs the main looper, and the background threads, until the condition holds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the clock run for the time, a second at a time. */
    public static void play(int seconds) {
        for (int i = 0; i < seconds; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A clip of the back end with its stream details loaded. */
    static MovieClip clip(int id) {
        MovieClip clip = (MovieClip) call(r -> Channel.getInstance().findMovie(id, r)).obj;
        assertTrue(OmsObj.isApiSuccess(call(clip::loadStreamUrl).obj));
        return clip;
    }

    /** A clip made from its JSON, as a parcel brings it. */
    public static MovieClip clip(JSONObject json) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(json.toString());
        parcel.setDataPosition(0);
        return MovieClip.CREATOR.createFromParcel(parcel);
    }

    /** The player root with the views MediaPlayerManager looks up. */
    FrameLayout root() {
        FrameLayout root = new FrameLayout(app);
        add(root, new FrameLayout(app), R.id.playerHolder);
        add(root, new ProgressBar(app), R.id.loadingBar);
        add(root, new FrameLayout(app), R.id.playerControlHolder);
        FrameLayout rating = add(root, new FrameLayout(app), R.id.contentRatingHolder);
        add(rating, new AsyncImageView(app), R.id.ratingImage);
        FrameLayout subtitles = add(root, new FrameLayout(app), R.id.subtitleHolder);
        add(subtitles, new TextView(app), R.id.subtitleRender);
        return root;
    }

    private static <V extends View> V add(FrameLayout parent, V view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    static String caption(View root) {
        TextView text = root.findViewById(R.id.subtitleRender);
        return root.findViewById(R.id.subtitleHolder).getVisibility() == View.VISIBLE
                && text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }
}
