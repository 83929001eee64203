/*
 * Plays clips end to end through MediaPlayerManager, using the back end and media info that
 * PlayerHost supplies. Each test builds a root view with host.root() and starts playback through
 * play() or the manager directly. It then runs the clock with PlayerHost.play and waits with
 * idleUntil for entries that the shared callback adds to events. onError also keeps the message in
 * error and shows it in a dialog. tracked() reads back the tracking reports the back end received,
 * and each test gets a fresh PlayerHost in setUp that tearDown stops.
 */
package com.cisco.infinitevideo.commonlib.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.subtitles.ClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.players.subtitles.MobileClosedCaptionSettings;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback through MediaPlayerManager and the player factory, as the app's media controller joins
 * them, against the back-end stand-in with the host's media info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackTest {

    private PlayerHost host;
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until onError runs; the error tests wait for it to become non-null.
     */
    private String error;

    /** The app's callback: records the events; an error is shown through ErrorUtils. */
    private final IPlayerFactory.PlayerCallback callback = new IPlayerFactory.PlayerCallback() {
        @Override public void onStop(int pos) { events.add("stop"); }
        @Override public void onAdStop() { events.add("adStop"); }
        @Override public void onPause() { events.add("pause"); }
        @Override public void onResume() { events.add("resume"); }
        @Override public void onPlay() { events.add("play"); }
        @Override public void onAdStart() { events.add("adStart"); }
        @Override public void onCompleted() { events.add("completed"); }
        // Buffering, text, playNext and bitrate callbacks add nothing, so events holds only the
        // state changes the tests compare as strings.
        @Override public void onBufferingEnd() { }
        @Override public void onLoad() { events.add("load"); }
        @Override public void onBufferingStart() { }
        @Override public void onSeek(int from, int to) { events.add("seek"); }
        @Override public void onText(String text, boolean ack) { }
        @Override public void playNext(boolean next) { }
        @Override public void onSendBitrateInfo(int kbps) { }

        @Override
        public void onError(int what, int extra, String message) {
            // Only the extra code is kept, so a failure reads "[error <extra>]" and is compared
            // with MediaPlayerManager's error constants.
            events.add("error " + extra);
            error = message;
            // A new activity is built to host the dialog; a null message falls back to the general
            // error string.
            ErrorUtils.displayError(Robolectric.buildActivity(Activity.class).setup().get(), null,
                    message != null ? message : host.app.getString(R.string.general_error), null);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new PlayerHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private MediaPlayerManager play(View root, Playlist playlist) {
        // The callback is set before play so that the first events are not missed; playback starts
        // at the playlist's own start offset.
        MediaPlayerManager manager = new MediaPlayerManager(false, true);
        manager.setPlaybackCallback(callback);
        manager.play(root, playlist, playlist.getStartOffset(), MovieClip.URL_PREFERENCE.RES_1080p,
                IPlayerFactory.ePlayerType.eNative, null);
        return manager;
    }

    private List<String> tracked(String action) {
        List<String> found = new ArrayList<>();
        // Iterates while holding the list's monitor, so an add that also synchronizes on the list
        // cannot run in the middle.
        synchronized (host.backend.events) {
            for (JSONObject e : host.backend.events) {
                if (action.equals(e.optString("action")))
                    found.add(e.optString("clip_id") + " " + e.optString("percent") + " " + e.optString("quartile"));
            }
        }
        return found;
    }

    @Test
    public void clipPlaysToItsEndAndTheNextStarts() throws Exception {
        // Clip 103's additional data gives its episode set, and the playlist starts at index 0.
        MovieClip series = PlayerHost.clip(103);
        PlayerHost.call(series::loadAdditionData);
        ContentSet episodes = series.getSetPlaylist();
        Playlist playlist = new Playlist(episodes, 0);
        View root = host.root();
        // The current clip's stream URL must be loaded before play.
        PlayerHost.call(playlist.getCurrentClip()::loadStreamUrl);
        MediaPlayerManager manager = play(root, playlist);
        assertTrue(manager.getPlayer() instanceof ImplExoPlayer);
        PlayerHost.idleUntil(() -> events.contains("play"));
        assertEquals(View.GONE, root.findViewById(R.id.loadingBar).getVisibility());

        manager.pause();
        assertEquals("pause", events.get(events.size() - 1));
        manager.resume();
        assertEquals("resume", events.get(events.size() - 1));

        // 1500 seconds of clock run the clip to its end; the last position is kept in seconds, so
        // it reads 1500.
        PlayerHost.play(1500);
        PlayerHost.idleUntil(() -> events.contains("completed"));
        assertEquals(1500, playlist.getCurrentClip().getLastPosition());

        // The app's media controller steps to the next clip.
        manager.stop();
        MovieClip next = playlist.getNextClip();
        assertEquals(105, next.getId());
        PlayerHost.call(next::loadStreamUrl);
        // Clearing the events makes the wait below see only the second clip's play.
        events.clear();
        manager = play(root, playlist);
        PlayerHost.idleUntil(() -> events.contains("play"));
        assertTrue(manager.isPlaying());
        // 400 seconds into clip 105 is enough for its 25 percent report.
        PlayerHost.play(400);
        PlayerHost.idleUntil(() -> tracked("quartile").contains("105 25 "));
        // The first stop report is clip 104 at 100 percent, sent when the finished clip was
        // stopped.
        assertTrue(tracked("stop").get(0).startsWith("104 100"));
        // At least one play report is expected for each of the two clips.
        assertTrue(tracked("play").size() >= 2);
    }

    @Test
    public void livePlaylistJoinsTheClipOnAirAndAdvances() throws Exception {
        // The list went on air 100 seconds ago.
        long start = System.currentTimeMillis() / 1000 - 100;
        // Copies of clips 104 and 105, set to last 60 and 300 seconds.
        JSONArray clips = new JSONArray()
                .put(new JSONObject(host.backend.clips.get(104).toString()).put("duration", 60))
                .put(new JSONObject(host.backend.clips.get(105).toString()).put("duration", 300));
        MovieClip live = PlayerHost.clip(new JSONObject().put("id", 900).put("kind", "live_playlist")
                .put("start_time", start).put("playlist", clips));
        LivePlaylist playlist = new LivePlaylist(live);
        // At 100 s, clip 104 covered 0 to 60 s, so clip 105 is on air 40 s in; the offset is 40000
        // ms, with 2 s allowed for time the test takes.
        assertEquals(105, playlist.getCurrentClip().getId());
        assertTrue(Math.abs(playlist.getStartOffset() - 40000) <= 2000);
        // After 105 comes 104 at offset 0, then 105 again: the live list starts over instead of
        // ending.
        assertEquals(104, playlist.getNextClip().getId());
        assertEquals(0, playlist.getStartOffset());
        assertEquals(105, playlist.getNextClip().getId());
        // A plain Playlist built at the last index with false as its third argument has no next
        // clip.
        assertNull(new Playlist(live.getSetPlaylist(), 1, false).getNextClip());

        // Clips without a duration: the list stays at its first clip.
        clips.getJSONObject(0).put("duration", 0);
        clips.getJSONObject(1).put("duration", 0);
        LivePlaylist still = new LivePlaylist(PlayerHost.clip(new JSONObject().put("id", 901).put("kind", "live_playlist")
                .put("start_time", start).put("playlist", clips)));
        assertEquals(104, still.getCurrentClip().getId());
    }

    @Test
    public void captionsOfEachFormatAppearAtTheirTimes() throws Exception {
        MobileClosedCaptionSettings settings = new MobileClosedCaptionSettings();
        settings.init(host.app);
        // Captions are switched on for English before each format is tried.
        settings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, new LanguageTrack("en", "en"));
        for (String format : new String[]{"srt", "vtt", "ttml"}) {
            // Each pass has the back end offer only this one format; clip() below fetches the clip
            // again, so the change is picked up.
            host.backend.clips.get(102).getJSONObject("stream").getJSONObject("captions").put("formats", new JSONArray().put(format));
            MovieClip clip = PlayerHost.clip(102);
            View root = host.root();
            events.clear();
            MediaPlayerManager manager = play(root, new Playlist(clip));
            PlayerHost.idleUntil(() -> events.contains("play"));
            // The cues are checked after 2, 5 and 9 seconds in total: first line, second line,
            // then no caption.
            PlayerHost.play(2);
            PlayerHost.idleUntil(() -> "The market opens at dusk.".equals(PlayerHost.caption(root)));
            PlayerHost.play(3);
            PlayerHost.idleUntil(() -> "Smoke rises from the first grills.".equals(PlayerHost.caption(root)));
            PlayerHost.play(4);
            PlayerHost.idleUntil(() -> PlayerHost.caption(root) == null);
            // Stopping before the next format keeps two players from running at once.
            manager.stop();
        }
    }

    @Test
    public void preRollGoesThroughTheAdStandInAndContentFollows() throws Exception {
        MovieClip clip = PlayerHost.clip(108);
        MediaPlayerManager manager = play(host.root(), new Playlist(clip));
        PlayerHost.idleUntil(() -> events.contains("adStart"));
        assertTrue(manager.isAdPlaying());
        // While the pre-roll plays, the player reports the ad's 15000 ms; after it, the content's
        // 600000 ms.
        assertEquals(15000, manager.getPlayer().getDuration());
        assertFalse(events.contains("play"));

        // 16 seconds outlast the 15 second ad.
        PlayerHost.play(16);
        PlayerHost.idleUntil(() -> events.contains("play"));
        assertFalse(manager.isAdPlaying());
        assertEquals(600000, manager.getPlayer().getDuration());
        assertEquals("[adStart, adStop, load, play]", events.toString());
        // Five ad reports are awaited, and the quartile field of at least one contains "Ad25".
        PlayerHost.idleUntil(() -> tracked("ad").size() == 5);
        assertTrue(tracked("ad").toString().contains("Ad25"));
    }

    @Test
    public void protectedClipEndsInTheLicenceRefusal() throws Exception {
        MovieClip clip = PlayerHost.clip(107);
        play(host.root(), new Playlist(clip));
        PlayerHost.idleUntil(() -> error != null);
        // The expected message is the not-authorized string followed by " [193]".
        String refusal = host.app.getString(R.string.drm_error_not_authorized) + " [193]";
        // The DRM refusal is the only event; no play or load came first.
        assertEquals("[error " + MediaPlayerManager.ERROR_INTERNAL_DRM_FAILIURE + "]", events.toString());
        assertEquals(refusal, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void unservedStreamShowsTheNetworkError() throws Exception {
        // The 1080p stream points at a file the back end does not serve. PlayerHost.mediaInfo gets
        // an IOException opening it and returns null, which should surface as the network error.
        host.backend.clips.get(102).getJSONObject("stream").put("streams",
                new JSONObject().put("1080p", new JSONArray().put(host.backend.baseUrl() + "/media/gone.mp4")));
        MediaPlayerManager manager = play(host.root(), new Playlist(PlayerHost.clip(102)));
        PlayerHost.idleUntil(() -> error != null);
        assertEquals("[error " + MediaPlayerManager.ERROR_INTERNAL_EXTRA_NETWORK + "]", events.toString());
        assertEquals(host.app.getString(R.string.network_error), error);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        manager.stop();
    }

    @Test
    public void streamDetailErrorsMapToTheirTypes() throws Exception {
        // Clip 106 needs a SKU: signed out the back end answers 401 (sign in).
        play(host.root(), new Playlist(PlayerHost.clip(106)));
        // A signed-out request ends in the access error code and the sign-in prompt as the
        // message.
        assertEquals("[error " + MediaPlayerManager.ERROR_INTERNAL_EXTRA_ACCESS + "]", events.toString());
        assertEquals("Please sign in to watch this video.", error);
    }

    @Test
    public void castPlaysOnTheDeviceUntilStopped() throws Exception {
        assertFalse(com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper.isCastConnected(host.app));
        // Starting a session is what makes isCastConnected report true.
        com.google.android.gms.cast.framework.CastContext.getSharedInstance(host.app).getSessionManager().startSession(null);
        assertTrue(com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper.isCastConnected(host.app));
        MovieClip clip = PlayerHost.clip(102);
        Playlist playlist = new Playlist(clip);
        MediaPlayerManager manager = new MediaPlayerManager(false, true);
        manager.setPlaybackCallback(callback);
        // Playback starts 600000 ms into the clip on the cast player type.
        manager.play(host.root(), playlist, 600000, MovieClip.URL_PREFERENCE.RES_1080p, IPlayerFactory.ePlayerType.eChromecast, null);
        PlayerHost.play(1);
        PlayerHost.idleUntil(() -> events.contains("play"));
        IPlayerFactory.IPlayer player = manager.getPlayer();
        assertTrue(player instanceof ImplChromecastPlayer);
        // "English" is turned into "en" so that either track label form compares equal.
        assertEquals("[en]", player.getClosedCaptionTracks().toString().replace("English", "en"));
        PlayerHost.play(10);
        // The 600 s start plus 10 s of clock gives 610 s.
        assertEquals(610, player.getCurrentPosition() / 1000);
        manager.stop();
        PlayerHost.idleUntil(() -> events.contains("stop"));
        com.google.android.gms.cast.framework.media.RemoteMediaClient device = com.google.android.gms.cast.framework.CastContext
                .getSharedInstance(host.app).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertFalse(device.isPlaying());
        // Stopping the cast player leaves the device idle and saves 610 s as the clip's last
        // position.
        assertEquals(610, clip.getLastPosition());
        // Ending the session keeps the cast connection from carrying over into later tests.
        com.google.android.gms.cast.framework.CastContext.getSharedInstance(host.app).getSessionManager().endCurrentSession(true);
    }

    @Test
    public void tvGuiShowsControlsAndTheLiveGuide() throws Exception {
        MovieClip channel = PlayerHost.clip(201);
        View root = host.root();
        // Unlike play(), the first argument is true; the control and EPG checks below are made
        // with this manager.
        MediaPlayerManager manager = new MediaPlayerManager(true, true);
        manager.setPlaybackCallback(callback);
        manager.play(root, new Playlist(channel), 0, MovieClip.URL_PREFERENCE.RES_1080p, IPlayerFactory.ePlayerType.eNative, null);
        // Both conditions are awaited because play and EPG availability do not arrive together.
        PlayerHost.idleUntil(() -> events.contains("play") && MediaPlayerManager.isEpgAvailable());
        assertTrue(manager.getPlayer().isLive());
        assertEquals(View.VISIBLE, root.findViewById(R.id.playerControlHolder).getVisibility());
        MediaPlayerManager.showEpg();
        assertTrue(MediaPlayerManager.isEpgEnabled());
        MediaPlayerManager.hideEpg();
        assertFalse(MediaPlayerManager.isEpgEnabled());
        manager.stop();
        // EPG availability is read statically, and stop clears it.
        assertFalse(MediaPlayerManager.isEpgAvailable());
    }

    @Test
    public void resumePositionRules() throws Exception {
        MovieClip clip = PlayerHost.clip(108);
        // The player is built directly so that postLastPosition can be called on it.
        MainStreamPlayer2 player = new MainStreamPlayer2(host.app, clip, IPlayerFactory.ePlayerType.eNative, callback, true,
                MovieClip.URL_PREFERENCE.RES_1080p);
        IPlayerFactory.IPlayer impl = player.getPlayerImpl();
        impl.init(host.root(), clip, callback);
        impl.setVideoPath(clip.getUrl(), 0, clip);
        PlayerHost.idleUntil(() -> events.contains("play"));
        // Each pair is a position in ms and the saved last position in seconds: 30 s saves 0, 120
        // s saves 120, and 588 s and 590 s both save 600, the clip's full 600000 ms length.
        int[][] rules = {{30000, 0}, {120000, 120}, {588000, 600}, {590000, 600}};
        for (int[] rule : rules) {
            player.postLastPosition(rule[0]);
            assertEquals("at " + rule[0] + " ms", rule[1], clip.getLastPosition());
        }

        Playlist playlist = new Playlist(clip);
        // 300 s is saved, but the start offset stays 0 until the current clip is marked resumable.
        player.postLastPosition(300000);
        assertEquals(0, playlist.getStartOffset());
        playlist.setCurrentClipIsResumable(true);
        assertEquals(300000, playlist.getStartOffset());
        // A position 20 s before the end gives offset 0 again.
        player.postLastPosition(580000);
        assertEquals(0, playlist.getStartOffset());

        // The saved position is where the next play starts.
        player.postLastPosition(300000);
        events.clear();
        // After the 16 s pre-roll, content starts at or past the saved 300 s.
        MediaPlayerManager manager = play(host.root(), playlist);
        PlayerHost.idleUntil(() -> events.contains("adStart"));
        PlayerHost.play(16);
        PlayerHost.idleUntil(() -> events.contains("play"));
        assertTrue(manager.getPlayer().getCurrentPosition() >= 300000);
    }
}
