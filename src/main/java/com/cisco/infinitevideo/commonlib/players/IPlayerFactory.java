/*
 * Chooses and builds a playback engine behind the IPlayer interface and defines the PlayerCallback
 * events that engine reports. createPlayer honours an explicit Exo or Chromecast request; any
 * other type, eNative included, is decided by the device, giving the native player on the listed
 * Amazon models, Exo above API level 15 and the native player below that. MainStreamPlayer2
 * creates its player here and keeps its own PlayerCallback, through which it reports video-detail
 * failures with error code -70000.
 */
package com.cisco.infinitevideo.commonlib.players;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;

import java.util.List;

public class IPlayerFactory {

    public enum ePlayerType {
        eNative,
        eExo,
        eChromecast
    }

    /**
     * allowControl reaches only the Exo player and theMedia only the Chromecast player; the other
     * engines are built from the context alone. Example: eNative on a device with SDK_INT 21 that
     * is not one of the listed Amazon models yields an ImplExoPlayer.
     */
    public static IPlayer createPlayer(ePlayerType playerType, Context context, MovieClip theMedia, boolean allowControl, MovieClip.URL_PREFERENCE urlPreferenceType) {

        IPlayer theImplPlayer = null;

        if(playerType == ePlayerType.eExo) {
                                                           theImplPlayer = new ImplExoPlayer(context, allowControl);
        } else  if ( playerType == ePlayerType.eChromecast) {
                                                           theImplPlayer = new ImplChromecastPlayer(context, theMedia);
        } else if( Build.MANUFACTURER.equalsIgnoreCase("amazon") && ( Build.MODEL.equalsIgnoreCase("KFAPWA") ||
                                                                      Build.MODEL.equalsIgnoreCase("KFAPWI") ||
                                                                      Build.MODEL.equalsIgnoreCase("KFSOWI") ||
                                                                      Build.MODEL.equalsIgnoreCase("KFTHWA") ||
                                                                      Build.MODEL.equalsIgnoreCase("KFTHWI")) )  // these Amazon models use the native player

        {
                                                           // Manufacturer and model are both compared ignoring
                                                           // case, and this check takes precedence over the
                                                           // API-level rule below it.
                                                           theImplPlayer = new ImplNativePlayer(context);
        }
        else if ( Build.VERSION.SDK_INT > 15 )             theImplPlayer = new ImplExoPlayer(context, allowControl);

        else                                               theImplPlayer = new ImplNativePlayer(context);

        // Never null, since every branch assigns a player.
        return theImplPlayer;
    }

    /**
     * Common surface over the engines, so MainStreamPlayer2 drives playback without knowing which
     * engine createPlayer picked.
     */
    public interface IPlayer {

        /**
         * addListener and removeListener take further PlayerCallback instances besides the one
         * given to init.
         */
        void                           init             (View theRootView, MovieClip   video, PlayerCallback callback);
        void                           addListener      (PlayerCallback new_callback);
        PlayerCallback                 setCallback      (PlayerCallback new_callback);
        void                           removeListener   (PlayerCallback new_callback);

        boolean                        onKeyUp          (int keyCode, KeyEvent event);

        void                           enableMediaController(boolean is_enable);
        void                           setMediaController2  (MediaControllerTV controller);

        boolean                        isPlaying();
        boolean                        isPaused();
        List<MovieClip.eStreamType>    getSupportedStreamTypes ();

        boolean                        isLive    ();
        void                           setVideoPath (String local_path, int delay_ms, MovieClip mClip);
        void                           setCookie(String cook);
        void                           setPlayreadyLAUrl(String url);
        void                           play      ();
        void                           pause     ();
        void                           stopPlayback();
        void                           seekTo    (int delay_ms);
        void                           destroy   ();
        int                            getDuration();
        int                            getCurrentPosition();

        /*
            return the actual player being used by this interface.
         */
        Object getPlayer();


                List<LanguageTrack> getClosedCaptionTracks();
                void                setClosedCaptionTrack(LanguageTrack track);

                List<LanguageTrack> getAudioTracks();
                void                setAudioTrack(LanguageTrack track);

    } // IPlayer

    //   Support Functions
    //------------------------
    public interface PlayerCallback {
        void onStop(int withOffsetMs); //  halt has been called & needs to be processed
        void onAdStop();
        void onPause();
        void onResume();
        void onPlay();
        void onAdStart();
        void onCompleted();
        void onBufferingEnd();          // on buffering ends
        void onLoad();                  // ready for media
        void onBufferingStart();    // on buffering starts
        void onSeek(int fromPosMs, int toPosMs); // when seeking starts
        /**
         * MainStreamPlayer2 sends errorCode -70000 here with errorTypeID 2, 3, 4 or 6 depending on
         * why the video detail was rejected.
         */
        void onError(int errorCode, int errorTypeID, String errorMsg);  // current  error
        void onText(String ToText, boolean should_ack);
        void playNext(boolean automatic);
        void onSendBitrateInfo(int bitRateKbps);
    }

} // end of IPlayerFactory
