/*
 * Shows an up-next screen beside a scaled-down video: the next playlist clip's thumbnail, title,
 * duration and date, rating and description, plus a countdown that ticks once per second.
 * onCreateView builds the views and reads the two video rectangles from dimension resources.
 * onResume puts the video into the unfocused rectangle and starts the countdown. Focus on the
 * video placeholder animates the video between the unfocused and focused rectangles. A click on
 * the placeholder or thumbnail, or the countdown passing zero, calls goToFullScreen, which sets
 * countdownCancelled to stop the self-reposting countdown and later pops this fragment off the
 * back stack.
 */
package com.teltarix.firetv.tv.player;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.squareup.picasso.Picasso;

public class TvUpNextFragment extends AbstractTVFragment {

    /**
     * Pixel rectangles for the scaled video, read in onCreateView; onResume and the focus
     * animation both depend on them being set before they run.
     */
    private Rect focusedVideoRect, unfocusedVideoRect;
    private TextView countdown;
    /**
     * Seconds left, starting from the "countdown" argument; countdown() decrements it after each
     * display.
     */
    private int secondsRemaining;
    /**
     * Once set by goToFullScreen or onPause it is never cleared, so a later onResume calls
     * countdown() but no tick runs.
     */
    private boolean countdownCancelled = false;
    private ImageView upNextThumbnail;

    public TvUpNextFragment() {
        // nothing to do
    }

    /**
     * onCreateView reads "countdown" from the arguments set here, so the fragment must be built
     * through this factory rather than the bare constructor.
     */
    public static TvUpNextFragment newInstance(int countdown) {
        final TvUpNextFragment fragment = new TvUpNextFragment();
        final Bundle args = new Bundle();
        args.putInt("countdown", countdown);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tv_up_next_fragment, container, false);

        secondsRemaining = getArguments().getInt("countdown");
        unfocusedVideoRect = getUnfocusedVideoRect();
        focusedVideoRect = getFocusedVideoRect();

        // The clip shown here is fetched again with getNextClip only when the thumbnail is clicked
        // and playback of it starts.
        final MovieClip upNextClip = App.getPlaylist().peekNextClip();

        final View videoLabel = view.findViewById(R.id.video_label);
        final View videoPlaceholder = view.findViewById(R.id.video_placeholder);
        // Gaining focus grows the video from the unfocused to the focused rectangle over 150 ms,
        // scales the placeholder to 110% and fades its label in; losing focus runs all three in
        // reverse.
        videoPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ValueAnimator animator = null;
                if (hasFocus) {
                    animator = ValueAnimator.ofObject(new MyRectEvaluator(), unfocusedVideoRect, focusedVideoRect);
                    videoPlaceholder.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f).start();
                    videoLabel.animate().setDuration(150).alpha(1).start();
                } else {
                    animator = ValueAnimator.ofObject(new MyRectEvaluator(), focusedVideoRect, unfocusedVideoRect);
                    videoPlaceholder.animate().setDuration(150).scaleX(1f).scaleY(1f).start();
                    videoLabel.animate().setDuration(150).alpha(0).start();
                }

                animator.setDuration(150);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Animation frames can still arrive after the fragment is detached, so the
                        // video proxy is only touched while it is added.
                        if (isAdded()) {
                            getVideoProxy().setScaledRectangle((Rect) animation.getAnimatedValue());
                        }
                    }
                });
                animator.start();
            }
        });
        videoPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the current clip and leaves the scaled rectangle where the focus animation
                // put it, so the video enlarges from the placeholder.
                goToFullScreen(false, false);
            }
        });

        final View upNextLabel = view.findViewById(R.id.up_next_label);
        upNextThumbnail = (ImageView) view.findViewById(R.id.up_next_thumbnail);

        // Half the details-thumbnail size for this clip's aspect ratio; setting the same params
        // object back below makes the view apply the new width and height.
        upNextThumbnail.getLayoutParams().width = UIUtils.getDetailsThumbnailWidth(upNextClip.getThumbnailAspectRatio()) / 2;
        upNextThumbnail.getLayoutParams().height = UIUtils.getDetailsThumbnailHeight(upNextClip.getThumbnailAspectRatio()) / 2;
        upNextThumbnail.setLayoutParams(upNextThumbnail.getLayoutParams());

        Picasso.with(getContext())
                .load(upNextClip.getThumbnailUrl())
                .into(upNextThumbnail);

        upNextThumbnail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    upNextThumbnail.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f).start();
                    upNextLabel.animate().setDuration(150).alpha(1).start();
                } else {
                    upNextThumbnail.animate().setDuration(150).scaleX(1f).scaleY(1f).start();
                    upNextLabel.animate().setDuration(150).alpha(0).start();
                }
            }
        });
        upNextThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the next clip and begins the full-screen transition from the thumbnail's
                // on-screen position.
                goToFullScreen(true, true);
            }
        });

        final TextView upNextTitle = (TextView) view.findViewById(R.id.up_next_title);
        upNextTitle.setText(upNextClip.getTitle());

        final TextView upNextMeta = (TextView) view.findViewById(R.id.up_next_meta);
        upNextMeta.setText(upNextClip.getDurationText() + " " + upNextClip.getPublishDateString());

        final TextView upNextRating = (TextView) view.findViewById(R.id.up_next_rating);
        // The rating is hidden when it is null, empty or the literal text "null", so a missing
        // value never shows as a word.
        if (upNextClip.getRating() == null || upNextClip.getRating().isEmpty() || "null".equals(upNextClip.getRating())) {
            upNextRating.setVisibility(View.GONE);
        } else {
            upNextRating.setText(upNextClip.getRating());
        }

        TextView upNextDescription = (TextView) view.findViewById(R.id.up_next_description);
        upNextDescription.setText(upNextClip.getDescription());

        countdown = (TextView) view.findViewById(R.id.up_next_countdown);

        return view;
    }

    /**
     * Shows the current value, then reposts itself on the countdown view every 1000 ms. With 3 it
     * shows 3, 2 and 1 a second apart; the next call shows 0, the value drops to -1, and
     * goToFullScreen runs at once. Going full screen then keeps the current video but starts from
     * the thumbnail rectangle. Each tick returns early once cancelled or detached.
     */
    private void countdown() {
        if (countdownCancelled || !isAdded()) return;

        // The value is formatted before the post-decrement takes effect.
        countdown.setText(getString(R.string.up_next_countdown, secondsRemaining--));
        if (secondsRemaining < 0) {
            goToFullScreen(false, true);
        } else {
            countdown.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdown();
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Places the video in the unfocused rectangle before switching to scaled video, so it
        // appears there and not at a stale size.
        getVideoProxy().setAllowScaledVideo(false);
        getVideoProxy().setScaledRectangle(unfocusedVideoRect);
        getVideoProxy().goToScaledVideo(true);

        countdown();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing ends the countdown for good and returns the video to full screen unless it is
        // already there.
        countdownCancelled = true;
        if (getVideoProxy().getState() != TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN) {
            getVideoProxy().goFullScreen(true);
        }
    }

    /**
     * playNext chooses between startVideo with the next playlist clip and goFullScreen on the
     * current one. scaleFromUpNext first moves the scaled rectangle to the thumbnail's bounds.
     * Scaled video is allowed only around that single call and disallowed again right after.
     */
    private void goToFullScreen(boolean playNext, boolean scaleFromUpNext) {
        countdownCancelled = true;
        if (scaleFromUpNext) {
            Rect rect = new Rect();
            // Fills rect with the visible part of the thumbnail in window coordinates.
            upNextThumbnail.getGlobalVisibleRect(rect);
            getVideoProxy().setScaledRectangle(rect);
        }

        getVideoProxy().setAllowScaledVideo(true);
        if (playNext) {
            getVideoProxy().startVideo(App.getPlaylist().getNextClip(), TVVideoWidget.SCALED_VIDEO_STATE.FULL_SCREEN, false);
        } else {
            getVideoProxy().goFullScreen(true);
        }
        getVideoProxy().setAllowScaledVideo(false);

        // The fragment is removed 500 ms later, not at once, unless Back has removed it by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without this check, a fragment already removed would pop whatever back-stack
                // entry is then on top.
                if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }
        }, 500);
    }

    /**
     * Turns x, y, width and height into edges: x=100, y=50, width=640, height=360 gives Rect(100,
     * 50, 740, 410).
     */
    private Rect getUnfocusedVideoRect() {
        final int x = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_x);
        final int y = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_y);
        final int width = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.tv_up_next_unfocused_video_height);
        return new Rect(x, y, x + width, y + height);
    }

    private Rect getFocusedVideoRect() {
        final int x = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_x);
        final int y = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_y);
        final int width = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_width);
        final int height = getResources().getDimensionPixelSize(R.dimen.tv_up_next_focused_video_height);
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Linear interpolation of each edge, truncated toward zero; left 100 to 60 at fraction 0.33
     * gives 100 + (int)(-13.2) = 87. Each frame gets a new Rect, so the proxy never sees a shared
     * object being changed.
     */
    private static class MyRectEvaluator implements TypeEvaluator<Rect> {
        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            int left = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
            int top = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
            int right = startValue.right + (int) ((endValue.right - startValue.right) * fraction);
            int bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);
            return new Rect(left, top, right, bottom);
        }
    }

}
