/*
 * Shows caption text for one clip, taken either from a caption file parsed by a decoder chosen by
 * the clip's caption type or from text the player delivers. startTickle attaches the player and a
 * timer that, once a second while playing with a loaded file and captions enabled, looks up the
 * cue for the current whole second and posts it to the main thread for setText.
 * setCloseCaptionSettings styles the view and then picks a language, which loads a caption URL
 * into the decoder or hands the track to the player. Player callbacks clear the text on stop,
 * completion and ads, and exit stops the timer and detaches them.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.R;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplNexStreamingPlayer;
import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitleController {

    public enum STATUS {
        EXTNERAL_CC_AVAILABLE, STREAM_CC_AVALABLE, NOT_AVAILABLE
    }

    protected IPlayerFactory.IPlayer mPlayer;
    private View mRoot;
    private TextView mTextView;
    private SubtitleDecoder mDecoder;
    /**
     * Cursor into the decoder's cues, kept between ticks so each lookup starts from the last
     * matched cue; reset to 0 when a new file loads.
     */
    private int mCurrentEntry = 0;
    /**
     * Bound to the Looper of the thread that constructs the controller, so timer results posted
     * here update the TextView on that thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTickleTimer = null;
    private SubtitlePlayerMonitor playerMonitor = new SubtitlePlayerMonitor();
    /**
     * True while setText shows non-empty text, from either source; getStatus reads it, and hiding
     * the text or disabling captions clears it.
     */
    private boolean closedCatpionAvailable;

    private float fontSize;

    private static final int TEXT_SHADOW_DARK = 0x7F000000;

    protected boolean mEnabled = true;
    protected MovieClip clip;

    private static final String TAG = SubtitleController.class.getName();

    /**
     * The container stays GONE and the text INVISIBLE until text arrives. Caption types without a
     * decoder leave mDecoder null and captions disabled.
     */
    public SubtitleController(View root, MovieClip clip) {

        mRoot = root;
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);

            mTextView = (TextView) root.findViewById(R.id.subtitleRender);
            mTextView.setVisibility(View.INVISIBLE);

            fontSize = 24;
        }

        this.clip = clip;

        switch (clip.getMovieDetail().getClosedCaptionType()) {
            case srt:
                mDecoder = new SrtDecoder();
                break;

            case vtt:
                mDecoder = new WebVTTDecoder();
                break;

            case ttml:
                mDecoder = new TtmlDecoder();
                break;

            default:
                mDecoder = null;
                mEnabled = false;
        }
    }

    /**
     * Each clip caption language becomes a track with the name as both language and id. The
     * player's tracks are used only when the clip lists none and startTickle has attached a
     * player.
     */
    public List<LanguageTrack> getLanguages() {
        List<String> ccLaunguages = clip.getMovieDetail().getCaptionLanguages();

        List<LanguageTrack> tracks = new ArrayList<>();
        LanguageTrack track;
        for(String name : ccLaunguages) {
            track = new LanguageTrack(name, name);
            tracks.add(track);
        }
        if(tracks.isEmpty() && mPlayer != null)
            tracks.addAll(mPlayer.getClosedCaptionTracks());

        return tracks;
    }

    /**
     * A loaded file wins: EXTNERAL_CC_AVAILABLE is returned even though file cues also set
     * closedCatpionAvailable. Without a loaded file, STREAM_CC_AVALABLE holds only while non-empty
     * text is showing.
     */
    public STATUS getStatus() {
        if (mDecoder == null)
            return
                    closedCatpionAvailable ? STATUS.STREAM_CC_AVALABLE :
                    STATUS.NOT_AVAILABLE;

        return mDecoder.isLoaded() ?
                STATUS.EXTNERAL_CC_AVAILABLE :
                closedCatpionAvailable ? STATUS.STREAM_CC_AVALABLE :
                STATUS.NOT_AVAILABLE;
    }

    /**
     * Acts only while no timer exists, so a repeated call before exit is ignored along with its
     * player. mPlayer is set before scheduling because the task reads it on the Timer's thread,
     * first at once and then every 1000 ms.
     */
    public void startTickle(final IPlayerFactory.IPlayer player) {

        if (mTickleTimer == null) {
            Log.d(TAG, "CC: subtitle controller started");

            setText(null, true);

            mPlayer = player;
            mTickleTimer = new Timer();
            mTickleTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (mPlayer.isPlaying()) {
                        // Without a loaded file the stream captions from the player are left alone.
                        if (mDecoder != null && mEnabled && mDecoder.isLoaded()) {
                            int atSeconds = mPlayer.getCurrentPosition() / 1000;
                            final String text = getCurrentText(atSeconds);
                            // A null result, meaning no cue covers this second, is posted too and
                            // makes setText hide the captions.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setText(text, true);
                                }
                            });
                        }
                    }
                }
            }, 0, 1000);

            mPlayer.addListener(playerMonitor);
        }
    }

    /**
     * Disabling hides the container and clears the availability flag at once; enabling shows the
     * container even if the text view is still INVISIBLE.
     */
    public void enableCC(boolean enabled) {
        Log.d(TAG, "CC: subtitle enabled = " + enabled);
        mEnabled = enabled;
        if(!mEnabled) {
            closedCatpionAvailable = false;
            if (mRoot != null) {
                mRoot.setVisibility(View.GONE);
            }
        } else {
            if (mRoot != null) {
                mRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCloseCaptionSettings(ClosedCaptionSettings closedCaptionSettings, Context context) {
        setCloseCaptionSettings(closedCaptionSettings, context, 1.0f);
    }

    public void setCloseCaptionSettings(ClosedCaptionSettings closedCaptionSettings, Context context, float popupScale) {

        int color = closedCaptionSettings.getFont_color().getValue();
        color = closedCaptionSettings.getFont_opacity().applyToColor(color);
        mTextView.setTextColor(color);

        color = closedCaptionSettings.getBackground_color().getValue();
        color = closedCaptionSettings.getBackground_opacity().applyToColor(color);
        mTextView.setBackgroundColor(color);

        mTextView.setTypeface(closedCaptionSettings.getFont_family().getValue());

        // The size is computed in pixels and divided by scaledDensity because setTextSize(float)
        // takes sp. For example, a scale value of 1.5, popupScale 1.0 and scaledDensity 2.0 give
        // 24 × 1.5 = 36 px, passed as 18 sp.
        float size = fontSize * closedCaptionSettings.getFont_scale_percentage().getValue();
        size *= popupScale;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mTextView.setTextSize(size / scaledDensity);

        // DEPRESSED shifts the shadow right, RAISED up and left, DROP_SHADOW down and right,
        // UNIFORM spreads it with no offset, and NONE sets radius 0; any other edge type keeps the
        // previous shadow.
        if(closedCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.DEPRESSED)
            mTextView.setShadowLayer(1.5f, 3f, 0f, TEXT_SHADOW_DARK);
        else
        if(closedCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.UNIFORM)
            mTextView.setShadowLayer(6f, 0f, 0f, TEXT_SHADOW_DARK);
        else
        if(closedCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.RAISED)
            mTextView.setShadowLayer(1.5f, -3f, -3, TEXT_SHADOW_DARK);
        else
        if(closedCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.DROP_SHADOW)
            mTextView.setShadowLayer(1.5f, 3f, 3f, TEXT_SHADOW_DARK);
        else
        if(closedCaptionSettings.getFont_edge_type() == ClosedCaptionSettings.FONT_EDGE_TYPE.NONE)
            mTextView.setShadowLayer(0f, 0f, 0f, TEXT_SHADOW_DARK);

        if (mPlayer instanceof ImplNexStreamingPlayer) {
            ((ImplNexStreamingPlayer) mPlayer).setCloseCaptionSettings(closedCaptionSettings);
        }
        // Runs after the styling above because a found caption URL makes setLanguage hand this
        // player null settings, replacing those just passed.
        setLanguage(closedCaptionSettings.getCaptionTrack());
    }

    /**
     * Keeps mPlayer but stops the ticks and callbacks; nulling mTickleTimer lets a later
     * startTickle start again.
     */
    public void exit() {
        Log.d(TAG, "CC: subtitle controller exited");

        if (mTickleTimer != null) {
            mTickleTimer.cancel();
        }

        if (mPlayer != null) {
            mPlayer.removeListener(playerMonitor);
        }

        setText(null, true);
        mTickleTimer = null;
    }

    /**
     * Matches the track's language case-insensitively against the clip's language-to-URL table. A
     * URL with a decoder loads the file; otherwise the track, possibly null, goes to the player,
     * and it is dropped if no player is attached yet.
     */
    private void setLanguage(LanguageTrack track) {
        Log.d(TAG, "CC: subtitle set language to " + track);
        Hashtable<String,String> langMap = clip.getMovieDetail().getClosedCaption();

        String url = null;

        String key = track != null ? track.getLanguage() : null;
        if (key != null && langMap != null && !langMap.isEmpty()) {
            // Look for the correct language
            for(String lang : langMap.keySet()) {
                if(lang.equalsIgnoreCase(key)) {
                    url = langMap.get(lang);
                    break;
                }
            }

            // No language matched; a track named "enabled" falls back to the first available caption url
            if(url == null) {
                if ("enabled".equalsIgnoreCase(track.getLanguage())) {
                    url = langMap.values().iterator().next();
                }
            }
        }
        Log.d(TAG, "CC: subtitle url =  " + url);
        if (url != null && !url.isEmpty() && mDecoder != null) {
            mCurrentEntry = 0;
            mDecoder.load(url);
            if (mPlayer instanceof ImplNexStreamingPlayer) {
                ((ImplNexStreamingPlayer) mPlayer).setCloseCaptionSettings(null);
            }
        } else if (mPlayer != null) {
            mPlayer.setClosedCaptionTrack(track);
        }
    }

    /**
     * Returns the index of the cue whose begin and end (both inclusive, in seconds) contain
     * atSecond, or -1, walking from mCurrentEntry instead of from 0; cues are taken as sorted.
     * With cues 0:[10,12], 1:[15,18], 2:[20,25] and the cursor at 0, second 16 steps forward to 1
     * and returns 1; second 13 also moves the cursor to 1 but returns -1 because 15 > 13. From
     * cursor 2, second 11 walks back to 0 and returns 0.
     */
    private int getCurrentIndex(int atSecond) {

        int currentIndex = -1;

        if (mDecoder.isLoaded()) {

            // Are we before the current entry?
            int begin = mDecoder.getBegin(mCurrentEntry);
            if (begin > atSecond) {

                // Look backwards for the entry that is less than position
                for (int i = mCurrentEntry - 1; i >= 0; --i) {
                    begin = mDecoder.getBegin(i);
                    if (begin <= atSecond) {
                        mCurrentEntry = i;
                        int end = mDecoder.getEnd(mCurrentEntry);
                        if (end >= atSecond)
                            currentIndex = mCurrentEntry;
                        return currentIndex;
                    }
                }
                mCurrentEntry = 0;
            } else {

                // Are we past the current entry?
                int end = mDecoder.getEnd(mCurrentEntry);
                if (end < atSecond) {

                    // Look forward for the entry that is greater than the position
                    for (int i = mCurrentEntry + 1; i < mDecoder.getCount(); ++i) {
                        end = mDecoder.getEnd(i);
                        if (end >= atSecond) {
                            mCurrentEntry = i;
                            begin = mDecoder.getBegin(mCurrentEntry);
                            if (begin <= atSecond)
                                currentIndex = mCurrentEntry;
                            return currentIndex;
                        }
                    }
                    mCurrentEntry = mDecoder.getCount() - 1;
                } else
                    currentIndex = mCurrentEntry;
            }
        }

        return currentIndex;
    }

    protected String getCurrentText(int atSecond) {

        int currentIndex = getCurrentIndex(atSecond);
        if (currentIndex != -1) {

            // If this is less than or equal to what we are looking for then show it
            String currentText = "";

            // Keeps the last cue that has already begun, so among overlapping cues the one
            // starting latest wins; the matched cue has begun, so at least one text is taken.
            for (int i = currentIndex; i < mDecoder.getCount(); ++i) {
                int begin = mDecoder.getBegin(i);
                if (begin > atSecond)
                    break;
                currentText = mDecoder.getText(i);
            }

            // Splits the seconds for the log clock: 3725 gives 1 h, (3725 − 3600) / 60 = 2 min and
            // 5 s, logged as 01:02:05.
            int hh = atSecond / 3600;
            int mm = (atSecond - (hh * 3600)) / 60;
            int ss = atSecond - (hh * 3600) - (mm * 60);
            String clock = String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm, ss);

            Log.d(TAG, String.format("CC: at %s (%d) %s", clock, atSecond, currentText));

            return currentText;
        } else
            return null;
    }

    /**
     * Does nothing without a root view; past this check mRoot is never null because mTextView is
     * only set along with it. Empty text with hideIfEmpty false leaves the current text showing,
     * and disabled captions update the text but keep the container hidden.
     */
    public void setText(String text, boolean hideIfEmpty) {
        if (mTextView == null)
            return;

        // If their text is valid, put it up!
        if (text != null && !text.isEmpty()) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(text);
            closedCatpionAvailable = true;
            if (mEnabled)
                mRoot.setVisibility(View.VISIBLE);
        } else if (hideIfEmpty) {
            closedCatpionAvailable = false;
            mTextView.setVisibility(View.INVISIBLE);
            mRoot.setVisibility(View.GONE);
        }
    }

    public interface SubtitleDecoder {
        boolean isLoaded();

        void load(String url);

        int getCount();

        int getBegin(int entry);

        int getEnd(int entry);

        String getText(int entry);
    }

    /**
     * True when the clip or player lists any track, or an ImplNexStreamingPlayer reports captions;
     * && binds before ||.
     */
    public boolean isClosedCaptionAvaliable() {
        return !getLanguages().isEmpty() ||
                mPlayer instanceof ImplNexStreamingPlayer && ((ImplNexStreamingPlayer) mPlayer).hasClosedCaptions();
    }

    private class SubtitlePlayerMonitor
            implements IPlayerFactory.PlayerCallback {

        @Override
        public void onLoad() {

        }
        @Override
        public void onPlay() {

        }
        @Override
        public void onPause() {

        }
        @Override
        public void onResume() {

        }

        @Override
        public void onCompleted() {
            setText(null, true);
        }

        @Override
        public void onError(int errorType, int code, String msg) {

        }

        @Override
        public void onStop(int time) {
            setText(null, true);

        }

        @Override
        public void onSeek(int previousTime, int time) {

        }

        @Override
        public void playNext(boolean playAfterPreparing) {

        }

        @Override
        public void onText(String text, boolean hideIfEmpty) {
            // Player text is dropped while a caption file is loaded, so only one source updates
            // the text at a time.
            if (getStatus() != STATUS.EXTNERAL_CC_AVAILABLE) {
                setText(text, hideIfEmpty);
            }
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onSendBitrateInfo(int bitrate) {

        }

        /**
         * Ad start and stop both clear the caption so no cue is left showing across the ad.
         */
        @Override
        public void onAdStop() {
            setText(null, true);
        }

        @Override
        public void onAdStart() {
            setText(null, true);
        }
    }
}
