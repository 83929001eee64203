/*
 * Tests three caption decoders and the caption switch of a playing clip against an in-process HTTP
 * server on the loopback address. Each test puts the text of a caption file into the files map
 * under its path, and the server's handler answers from that map, so a file can be fetched as soon
 * as it is put. decode loads the file through a decoder, waits until it is loaded and flattens its
 * cues to "begin-end text" strings. The switch test runs a real controller and native player under
 * Robolectric's shadow media player, and reads what the caption views show as the main looper's
 * clock is advanced.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import static com.cisco.infinitevideo.commonlib.players.PlayerHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.TimedText;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.ImplNativePlayer;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caption decoders' rules on files served from a local server, and the switch of caption
 * track while a clip plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptionRulesTest {

    /**
     * Created before each test on a port the system picks, and stopped after it, so url must read
     * the port from the running server.
     */
    private HttpServer server;
    /**
     * Request path to body: the test thread fills it and the server's handler thread reads it.
     */
    private final Map<String, String> files = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 0 leaves it to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A path not in the map gives an empty body.
            byte[] body = files.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            // An empty body is answered 404 with a length of -1, which tells the server that no
            // body follows; a file stored as an empty string is therefore answered like a missing
            // one.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A zero delay closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Serves text under /name, has the decoder load it and blocks until isLoaded holds; each cue
     * then becomes "begin-end text", with begin and end as the decoder returns them.
     */
    private List<String> decode(SubtitleController.SubtitleDecoder decoder, String name, String text) throws Exception {
        files.put("/" + name, text);
        decoder.load(url("/" + name));
        idleUntil(decoder::isLoaded);
        List<String> cues = new ArrayList<>();
        for (int i = 0; i < decoder.getCount(); i++)
            cues.add(decoder.getBegin(i) + "-" + decoder.getEnd(i) + " " + decoder.getText(i));
        return cues;
    }

    @Test
    public void srtTimestampsAndMultiLineCues() throws Exception {
        // The expectation needs whole seconds, cut down rather than rounded: 00:01:02,500 gives 62
        // and 01:00:01,999 gives 3601. CRLF line ends and the extra blank line between cues must
        // be accepted, tags stripped, &amp; turned into &, and the cue's two lines joined by a
        // space.
        assertEquals("[62-65 Hello world & co, 3600-3601 Two]", decode(new SrtDecoder(), "a.srt",
                "1\r\n00:01:02,500 --> 00:01:05,000\r\n<i>Hello</i>\r\nworld &amp; co\r\n\r\n\r\n2\r\n01:00:00,000 --> 01:00:01,999\r\nTwo\r\n")
                .toString());
    }

    @Test
    public void vttSkipsBlankNoteAndIdentifierLines() throws Exception {
        // The NOTE block, the "cue-1" identifier and the settings after the end time must not
        // reach the cues; 2.500 cuts down to 2, and the second cue's two lines join with a space.
        assertEquals("[1-2 First, 3-4 Second line]", decode(new WebVTTDecoder(), "a.vtt",
                "WEBVTT\n\nNOTE a comment\nover two lines\n\ncue-1\n00:00:01.000 --> 00:00:02.500 align:start line:40%\nFirst\n\n\n"
                        + "00:00:03.000 --> 00:00:04.000\nSecond\nline\n\n").toString());
        // A time without an hours field, 01:05.000, must read as 65 seconds.
        assertEquals("[65-66 No hours]", decode(new WebVTTDecoder(), "b.vtt", "WEBVTT\n\n01:05.000 --> 01:06.000\nNo hours\n").toString());
    }

    @Test
    public void ttmlClockAndOffsetTimesAndLineBreaks() throws Exception {
        // Offset times in seconds and milliseconds (1.5s gives 1, 3500ms gives 3) and clock times
        // (00:01:02.250 gives 62) are both expected. br must become a newline, the untimed
        // paragraph must yield no cue, and the spaces around the span must be trimmed.
        assertEquals("[1-3 One\nTwo, 62-64 Three]", decode(new TtmlDecoder(), "a.ttml",
                "<?xml version=\"1.0\"?><tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                        + "<p begin=\"1.5s\" end=\"3500ms\">One<br/>Two</p>\n<p>untimed</p>"
                        + "<p begin=\"00:01:02.250\" end=\"00:01:04\"> <span>Three</span> </p></div></body></tt>").toString());
    }

    /**
     * A clip with English captions (three cues) and French ones (one cue): a language without a
     * file shows the stream's captions; switching to English, then to French after the second
     * English cue shows the French cue at its time.
     */
    @Test
    public void captionTrackSwitch() throws Exception {
        // English cues at 1-3, 10-12 and 20-22 s, and one French cue at 30-33 s; the steps below
        // land inside and between these windows.
        files.put("/en.srt", "1\n00:00:01,000 --> 00:00:03,000\nOne\n\n2\n00:00:10,000 --> 00:00:12,000\nTwo\n\n3\n00:00:20,000 --> 00:00:22,000\nThree\n");
        files.put("/fr.srt", "1\n00:00:30,000 --> 00:00:33,000\nUn\n");
        // Any non-empty body, so the server answers 200 for the clip.
        files.put("/clip.mp4", "media");
        // Registers the clip's URL with the shadow media player as 60000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("/clip.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // The clip's JSON names one srt file per language under detail.captions.files; "de",
        // chosen first, has none.
        org.json.JSONObject json = new org.json.JSONObject().put("id", 1).put("detail", new org.json.JSONObject()
                .put("captions", new org.json.JSONObject().put("type", "srt").put("files",
                        new org.json.JSONObject().put("en", url("/en.srt")).put("fr", url("/fr.srt")))));
        com.cisco.infinitevideo.api.MovieClip clip = PlayerHost.clip(json);

        // The holder carries the text view with the id R.id.subtitleRender, and root carries the
        // player's holder with R.id.playerHolder; shown reads the holder and the text view.
        FrameLayout holder = new FrameLayout(app);
        TextView text = new TextView(app);
        text.setId(R.id.subtitleRender);
        holder.addView(text);
        FrameLayout root = new FrameLayout(app);
        FrameLayout playerHolder = new FrameLayout(app);
        playerHolder.setId(R.id.playerHolder);
        root.addView(playerHolder);
        SubtitleController controller = new SubtitleController(holder, clip);
        // The TreeSet sorts the language codes, so the check does not depend on the order
        // getLanguages returns them in.
        assertEquals("[en, fr]", new java.util.TreeSet<>(languages(controller)).toString());

        MobileClosedCaptionSettings settings = new MobileClosedCaptionSettings();
        settings.init(app);
        settings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, new LanguageTrack("de", "de"));
        ImplNativePlayer player = new ImplNativePlayer(app);
        player.init(root, clip, null);
        controller.startTickle(player);
        controller.setCloseCaptionSettings(settings, app);
        controller.enableCC(true);
        player.setVideoPath(url("/clip.mp4"), 0, clip);
        idleUntil(player::isPlaying);
        // Feeds a stream caption to the player as the media player's callback would; with "de"
        // chosen, this text is expected on screen.
        player.onTimedText(null, new TimedText("Stream words", null));
        // Real time passes first, then the main looper runs whatever became due, and only then is
        // the text read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stream words", shown(holder, text));

        settings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, new LanguageTrack("en", "en"));
        controller.setCloseCaptionSettings(settings, app);
        for (Object[] step : new Object[][]{{2, "One"}, {9, null}, {11, "Two"}, {21, "Three"}}) {
            // Advances the looper's clock from the current play position to the step's second: at
            // about 9000 ms, the step {11, "Two"} advances 2000 ms. A null text at 9 s means the
            // views are hidden between cue One, which ends at 3 s, and cue Two, which starts at 10
            // s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((Integer) step[0]).minusMillis(player.getCurrentPosition()));
            idleUntil(() -> equal(step[1], shown(holder, text)));
        }

        settings.setStatus(ClosedCaptionSettings.STATUS.ENABLED, new LanguageTrack("fr", "fr"));
        controller.setCloseCaptionSettings(settings, app);
        // After the English cue at 21 s, ten more seconds put the position near 31 s, inside the
        // French cue's 30-33 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> "Un".equals(shown(holder, text)));
        player.stopPlayback();
        controller.exit();
    }

    private static List<String> languages(SubtitleController controller) {
        List<String> names = new ArrayList<>();
        for (LanguageTrack track : controller.getLanguages())
            names.add(track.getLanguage());
        return names;
    }

    /**
     * Null-safe equality, so a step with a null text matches hidden views.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Gives the text only when both the holder and the text view are VISIBLE, otherwise null; a
     * visible but empty view gives an empty string, not null.
     */
    private static String shown(View holder, TextView text) {
        return holder.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }
}
