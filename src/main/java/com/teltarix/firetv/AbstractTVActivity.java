/*
 * Base activity for the TV UI that owns one TVVideoProxy and decides how a selected clip is
 * played. startVideo either brings an already-playing clip back to full screen or loads the clip's
 * extra data asynchronously. The callback then plays the clip when the user is entitled, opens
 * purchase when in-app billing is on, sends the user to the account screen when not logged in, or
 * plays anyway. Before a non-explicit play, resumeDialog can offer resume or restart when a saved
 * position lies between 5 and 95 percent of the clip. The activity also holds music audio focus
 * from resume to pause and fades a logo view.
 */
package com.teltarix.firetv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.dialog.MobileDialog;
import com.teltarix.firetv.tv.TVRoadBlockActivity;
import com.teltarix.firetv.tv.authorization.AbstractTVAuthorizationFragment;
import com.teltarix.firetv.tv.authorization.TVLoginAuthorizationFragment;
import com.teltarix.firetv.tv.player.MediaControllerTV;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.teltarix.firetv.tv.player.TVVideoWidget;

@SuppressWarnings("ALL")
public abstract class AbstractTVActivity extends AbstractInfiniteVideoActivity {
    private static final String TAG = AbstractTVActivity.class.getName();
    /**
     * Running logo fade, kept so that a later showLogo call can cancel it before starting another.
     */
    private ViewPropertyAnimator logoAnimation;
    private View logo;
    protected TVVideoProxy videoProxy;

    /**
     * Listener of the latest playback request. The callback acts only while it is still this
     * field's value, so results of older, superseded loads are ignored.
     */
    private Channel.OnRemoteResultListener playbackListener;

    public AbstractTVActivity() {
        // The proxy is built in the constructor, so it already exists before onCreate runs.
        videoProxy = new TVVideoProxy(null);
    }

    /**
     * Ignores every focus change; it serves only as the key for requesting and abandoning audio
     * focus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds the full-screen flag while keeping the window's other flags.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);

        logo = findViewById(R.id.tv_logo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Kiwi.onResume(this);

        AudioManager am =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Long-term music-stream focus is requested on every resume and released on pause and in
        // focusOnUserAccount.
        am.requestAudioFocus(audioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Kiwi.onPause(this);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusChangeListener);
        super.onPause();
    }


    /**
     * Audio focus is released before the category lookup. If neither system category exists, focus
     * stays released, playback keeps running and no screen is shown.
     */
    @Override
    public void focusOnUserAccount(OmsObj launchAfterLogin) {
        AudioManager am =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusChangeListener);

        Category accountCategory = Channel.getInstance().getSystemCategory(1);
        // fall back to the second account system category
        if (accountCategory == null) {
            accountCategory = Channel.getInstance().getSystemCategory(11);
        }
        if (accountCategory != null) {
            getVideoProxy().stop();
            showAccountFragment(accountCategory, launchAfterLogin);
        }
    }

    /**
     * Returns true only when the category is a system category and an authorization fragment could
     * be created for it. A non-system category does nothing and returns false.
     */
    protected boolean showAccountFragment(Category category, OmsObj lauchAfterLogin) {
        boolean retval = false;
        if (category.isSystemCategory()) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.tv_primary_content_holder);
            Fragment newFragment = AbstractTVAuthorizationFragment.create(category, lauchAfterLogin, this);
            // A login fragment already in the holder is popped first, so repeated account requests
            // do not stack login screens.
            if (oldFragment instanceof TVLoginAuthorizationFragment) {
                getSupportFragmentManager().popBackStack();
            }
            if (newFragment != null) {
                retval = true;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (oldFragment == null) {
                    ft.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout);
                } else if (oldFragment instanceof TVLoginAuthorizationFragment) {
                    ft.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout);
                } else {
                    ft.setCustomAnimations(R.anim.anim_fadein, R.anim.anim_fadeout, R.anim.anim_fadein, R.anim.anim_fadeout);
                }
                ft.replace(R.id.tv_primary_content_holder, newFragment);
                // The first fragment placed in an empty holder is not put on the back stack, so
                // Back does not return to an empty holder.
                if (oldFragment != null) {
                    ft.addToBackStack(null);
                }
                ft.commit();

            } else {
                // When no fragment exists for this login type, an error is shown and false is
                // returned.
                ErrorUtils.displayError(this, null, "Account login type not yet implemented", null);

            }
        }
        return retval;
    }


    /**
     * With explicitResume true the resume dialog is skipped. With animate false,
     * goFullScreen(false) is called before playback starts.
     */
    protected void startVideo(final MovieClip clip, final boolean explicitResume, final boolean animate) {

        // If the same clip is already loaded and has neither failed nor stopped for an in-app
        // purchase, it is just returned to full screen instead of being reloaded.
        if (clip != null && clip.equals(getVideoProxy().getCurrentPlaybackClip()) &&
                getVideoProxy().getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.PLAY_BACK_FAILED &&
                getVideoProxy().getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.IN_APP_NEEDED) {
            getVideoProxy().goFullScreen(true);
        } else {

            // Replacing the field turns any earlier pending callback into a no-op when it later
            // arrives.
            playbackListener = new Channel.OnRemoteResultListener() {
                @SuppressWarnings("SimplifiableIfStatement")
                @Override
                public void onResult(OmsObj result, Exception fatalException) {
                    // Results that arrive after the activity is destroyed are dropped.
                    if (!isActivityDestroyed() && !isDestroyed()) {
                        if (AbstractTVActivity.this.playbackListener == this) {
                            AbstractTVActivity.this.playbackListener = null;


                            dismissProgress();
                            // Uses the loaded clip when the API reports success. Otherwise it
                            // falls back to the clip passed in, so entitlement is still checked
                            // against the original.
                            MovieClip clipSafe = OmsObj.isApiSuccess(result) ? (MovieClip) result : clip;
                            if (Channel.getInstance().hasEntitlement(clipSafe.getSkus(false))) {

                                // If the resume dialog is shown it takes over, and its buttons
                                // start playback themselves.
                                if (!explicitResume && resumeDialog(clip)) {
                                    return;
                                }
                                if (!animate) {
                                    getVideoProxy().goFullScreen(false);
                                }
                                getVideoProxy().startVideo(clipSafe, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, explicitResume);

                            } else if (Channel.getInstance().getOptionInt("add_app_billing", 0) != 0) {
                                // A nonzero add_app_billing option sends unentitled users to the
                                // purchase screen and returns the player to scaled video.
                                requestPurchase(clipSafe);
                                getVideoProxy().goToScaledVideo(false);
                            } else if (!Channel.getInstance().hasLoggedIn()) {
                                // Without billing, a user who is not logged in is taken to the
                                // account screen with the clip to launch after login.
                                focusOnUserAccount(clipSafe);
                                getVideoProxy().goToScaledVideo(false);
                            } else {
                                // Logged in but not entitled: playback is still attempted, with
                                // true as the proxy's last argument in this branch.
                                if (!explicitResume && resumeDialog(clip)) {
                                    return;
                                }
                                if (!animate) {
                                    getVideoProxy().goFullScreen(false);
                                }
                                getVideoProxy().startVideo(clipSafe, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, true);
                            }
                        }
                    }
                }
            };
            // Progress is dismissed only in the callback of the current request.
            showProgress(null, null);

            // Playlists, live playlists and episodic clips load additional data, and other clips
            // call loadVPos. Both report to the same listener.
            if (clip.isPlaylist() || clip.isLivePlayList() || clip.isEpisodic()) {
                clip.loadAdditionData(playbackListener);

            } else {
                clip.loadVPos(playbackListener);
            }

        }


    }


    public void requestPurchase(MovieClip media) {
        // The intent is built from the app's current activity, read from App, rather than from
        // this instance.
        Intent i = new Intent(App.getsCurrentActivity(), TVRoadBlockActivity.class);
        i.putExtra(TVRoadBlockActivity.INTENT_ARGUMENT_TO_PURCHASE, media);
        startActivity(i);
        overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);

    }


    public TVVideoProxy getVideoProxy() {
        return videoProxy;
    }


    /**
     * Cancels any running fade so the newest call wins, then animates alpha to 1 or 0; the view
     * stays in the layout either way. Does nothing when no logo view was found.
     */
    public void showLogo(boolean visible) {
        if (logo != null) {
            if (logoAnimation != null) {
                logoAnimation.cancel();
            }
            logoAnimation = logo.animate().alpha(visible ? 1 : 0);
            logoAnimation.start();
        }
    }


    /**
     * Shows a screen-sized confirmation dialog. OK dismisses it and then runs the listener, while
     * Cancel only dismisses it.
     */
    public void showConfirmationDialog(@StringRes int messageId, final View.OnClickListener onConfirmListener) {
        MobileDialog dialogsUtil = new MobileDialog(this);
        AlertDialog.Builder builder = dialogsUtil.createDialogBuilder();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.tv_confirmation_dialog, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());
        dialoglayout.setLayoutParams(lp);

        builder.setView(dialoglayout);

        final AlertDialog dialog = builder.create();
        final TextView description = (TextView) dialoglayout.findViewById(R.id.tv_confirm_dialog_description);
        description.setText(messageId);
        dialoglayout.findViewById(R.id.tv_confirm_dialog_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onConfirmListener.onClick(view);

            }
        });

        dialoglayout.findViewById(R.id.tv_confirm_dialog_CANCEL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.getWindow().setLayout((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());

        dialog.show();
    }

    /**
     * Returns true only when a dialog was shown. The saved position counts only if the app is
     * linked, the clip is not live, and the position is at least 5 percent and under 95 percent of
     * the duration. For example, a duration of 6000 gives the range 300 to 5699, so 250 or 5700
     * returns false and playback starts directly.
     */
    private boolean resumeDialog(final  MovieClip clip){
        int lastPos = AppConsts.isLinked() ? clip.getLastPosition() : 0;
        int duration = clip.getDuration();
        final int beginTime =  (int)(duration * 0.05);
        final int endTime = (int)(duration * .95);
        if (lastPos > 0 &&
                beginTime <= lastPos &&
                endTime > lastPos && !clip.isLive()) {
            MobileDialog dialogsUtil = new MobileDialog(this);
            AlertDialog.Builder builder = dialogsUtil.createDialogBuilder();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialoglayout = inflater.inflate(R.layout.tv_player_overlay_resume_dialog, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());
            dialoglayout.setLayoutParams(lp);
            builder.setView(dialoglayout);
            final AlertDialog dialog = builder.create();
            dialoglayout.findViewById(R.id.tv_resume_widget_button_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();



                    // The play button calls the proxy directly with false as its last argument,
                    // without reloading the clip.
                    getVideoProxy().startVideo(clip, TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, false);

                }
            });
            dialoglayout.findViewById(R.id.tv_resume_widget_button_resume).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Resume re-enters startVideo with explicitResume true, so the clip is
                    // reloaded and this dialog is not shown again.
                    startVideo(clip, true, true);
                }
            });

            dialog.getWindow().setLayout((int) UIUtils.getScreenWidth(), (int) UIUtils.getScreenHeight());

            dialog.show();
            return true;
        }
        return false;
    }

}
