/*
 * Renders one spotlight item. bind picks an image URL by falling back from wide to 16x9 to the
 * plain spotlight image, sizes the item from the row height and aspect ratio, and loads the image
 * with Picasso. select dims or undims the thumbnail and, when selecting, moves the shared video
 * proxy's scaled rectangle onto the item. Clicks and media play keys turn the bound clip into a
 * details or full-screen playback request. isCurrentlyPlaying lets the adapter tell whether the
 * proxy's clip belongs to this item.
 */
package com.teltarix.firetv.tv.content.spotlights;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.tv.TvIntent;
import com.teltarix.firetv.tv.player.MediaControllerTV;
import com.teltarix.firetv.tv.player.TVVideoProxy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * View holder for a single spotlight item in the spotlight row.
 */
public class TVSpotlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView title;
    private ImageView thumbnail;
    private ImageView titleGradient;
    private MovieClip movieClip;
    private Category category;

    /**
     * Item spacing in pixels, split evenly on each side when the video rectangle is computed.
     */
    private final float margin;
    private final TVVideoProxy videoProxy;
    /**
     * Tint drawn over the thumbnail of items that are not selected.
     */
    private final static int COLOR_DIM = Color.parseColor("#80000000");

    private static final float ASPECT_RATIO_WIDE = 2.0f;
    private static final float ASPECT_RATIO_SPOTLIGHT = 2.0f;
    private static final float ASPECT_16x9 = 1.0f;

    public TVSpotlightViewHolder(View view, Category category, TVVideoProxy videoProxy) {
        super(view);
        this.videoProxy = videoProxy;
        this.category = category;
        margin = view.getResources().getDimensionPixelSize(R.dimen.tv_spotlight_item_spacing);
        thumbnail = (ImageView)view.findViewById(R.id.spotlight_thumbnail);
        title = (TextView)view.findViewById(R.id.spotlight_title);
        title.setSelected(true);
        titleGradient = (ImageView)view.findViewById(R.id.spotlight_title_gradient);
    }

    /**
     * position is the virtual row position and listSize the real clip count; both are used only
     * for the spoken description.
     */
    public void bind(final MovieClip clip, int position, int listSize, int rowHeight, int focusedRowHeight) {
        this.movieClip  = clip;
        float aspectRatio = ASPECT_16x9;
        String spotlightUrl = clip.getSpotlight16x9Url();
        // Widths are height times ratio: a row height of 200 with ratio 2.0 gives 400 before the
        // density scaling below.
        int rowWidth = (int)(rowHeight * aspectRatio);
        // Stays 0 when wide spotlights are off and the 16x9 URL exists.
        int rowWidthFocused = 0;

        if (category.getWideSpotlightsEnabled()) {
            aspectRatio = ASPECT_RATIO_WIDE;
            spotlightUrl = clip.getSpotlightWideUrl();
            rowWidth = (int)(rowHeight * aspectRatio);
            rowWidthFocused = (int)(focusedRowHeight * aspectRatio);
        }

        // Runs when wide spotlights are off and the 16x9 URL is null, or when wide spotlights are
        // on but the clip has no wide URL.
        if (spotlightUrl == null) {
            // default to 16x9
            spotlightUrl = clip.getSpotlight16x9Url();
            aspectRatio = ASPECT_16x9;
            rowWidth = (int)(rowHeight * aspectRatio);
            rowWidthFocused = (int)(focusedRowHeight * aspectRatio);
        }

        /*
         * If both image URLs are null, default to the spotlight image
         */
        if (spotlightUrl == null) {
            spotlightUrl = clip.getSpotlightUrl();
            aspectRatio = ASPECT_RATIO_SPOTLIGHT;
            rowWidth = (int)(rowHeight * aspectRatio);
            rowWidthFocused = (int)(focusedRowHeight * aspectRatio);
        }

        /*
         * Convert the widths from dp to pixels
         */
        rowWidthFocused = (int)(rowWidthFocused * itemView.getResources().getDisplayMetrics().density);
        // With density 1.5, the 400 above becomes 600 pixels.
        rowWidth = (int)(rowWidth * itemView.getResources().getDisplayMetrics().density);

        // When no URL is found at all, no image is loaded and the item's width is left as it was.
        if (spotlightUrl != null) {
            /*
             * The image load is asynchronous. Keep a fixed width until the
             * focused image has loaded, then let the item wrap its content.
             */
            itemView.getLayoutParams().width = rowWidth;

            // Two requests target the same ImageView: an unsized load, then a load resized to the
            // focused size; only the second one's success releases the fixed width.
            Picasso.with(itemView.getContext()).load(spotlightUrl)
                    .into(thumbnail);

            Picasso.with(itemView.getContext()).load(spotlightUrl)
                    .resize(rowWidthFocused, focusedRowHeight)
                    .into(thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            itemView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
        title.setText(clip.getTitle());

        itemView.setOnClickListener(this);
        // The count is 1-based within the real list: row position 7 of 5 clips reads as 3 of 5.
        itemView.setContentDescription(String.format("%s, %d of %d.", clip.getTitle(), position % listSize + 1, listSize));
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);

            }
        });

        // Only the key release of play or play/pause is consumed; it skips the details and trailer
        // logic of onClick and always asks for full-screen playback of this clip.
        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        TvIntent.sendMovieClipSelected(itemView.getContext(),
                                clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }


    public void select(boolean selected) {
        if (!selected) {
            // Dimming leaves the video rectangle alone; only selecting moves it onto this item.
            thumbnail.setColorFilter(COLOR_DIM);
        }
        else {
            thumbnail.clearColorFilter();
            resizeScaledVideo();
        }

        // Titles toggle only for image spotlights and only when the app flag allows it; otherwise
        // their visibility is left unchanged.
        if (AppConsts.showImageSpotlightTitle() && movieClip != null && !movieClip.isVideoSpotlight()) {
            titleGradient.setVisibility(selected ? View.VISIBLE : View.GONE);
            title.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (movieClip != null) {
            // Branch order matters: the episodic check comes first, so an episodic clip without a
            // trailer goes to details even while something is playing.
            if (movieClip.isEpisodic() && movieClip.getTrailer() == null) {
                /*
                 * Episodic clip without a trailer: show content details.
                 */
                TvIntent.sendMovieClipSelected(itemView.getContext(),
                        movieClip, MovieClipClickHandler.ACTION.DETAILS);
            }
            else if (videoProxy.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.PLAYING
                    && videoProxy.getPlaybackState() != MediaControllerTV.PLAY_BACK_STATE.BUFFERING
                    && !AppConsts.isDoAutoplay()) {
                /*
                 * Nothing is playing and autoplay is off: go to details.
                 */
                videoProxy.stop();
                TvIntent.sendMovieClipSelected(itemView.getContext(),
                        movieClip, MovieClipClickHandler.ACTION.DETAILS);
            }
            else {
                MovieClip trailer = movieClip.getTrailer();
                boolean overridePresent;

                /*
                 * Play the spotlight clip itself when looping is set or there is no trailer,
                 * otherwise play the trailer.
                 */
                overridePresent = AppConsts.isLoopSpotlight() || movieClip.isLoopSpotlight() ||
                        (trailer == null);

                // Playback is stopped before launching only when the clip itself will play;
                // launching the trailer leaves the preview running.
                if (videoProxy.getPlaybackState() == MediaControllerTV.PLAY_BACK_STATE.PLAYING && overridePresent) {
                    videoProxy.stop();
                }
                TvIntent.sendMovieClipSelected(itemView.getContext(),
                        overridePresent? movieClip : trailer, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
            }
        }
    }

    public boolean isCurrentlyPlaying() {
        // Matches either the bound clip or its trailer, so a trailer preview still counts as this
        // item playing.
        return videoProxy.getCurrentPlaybackClip() != null &&
                (videoProxy.getCurrentPlaybackClip().equals(movieClip) ||
                        videoProxy.getCurrentPlaybackClip().equals(movieClip.getTrailer()));
    }

    public MovieClip getMovieClip() {
        return this.movieClip;
    }

    /**
     * Returns the rectangle that is also passed to the proxy, or null when nothing is bound.
     */
    public Rect resizeScaledVideo() {
        Rect r = null;
        if (getMovieClip() != null && videoProxy != null) {
            // figure out the top,left of this view's origin
            int[] loc = new int[2];
            itemView.getLocationOnScreen(loc);
            // Insets by half the margin on each side: margin 20, screen origin (100, 50) and size
            // 400x200 give Rect(110, 60, 490, 240).
            int left = (int)(loc[0] + margin/2d);
            int top = (int)(loc[1] + margin/2d);
            int right = left + (int)(itemView.getWidth() - margin);
            int bottom = top + (int)(itemView.getHeight() - margin);
            r = new Rect(left, top, right, bottom);
            videoProxy.setScaledRectangle(r);
        }
        return r;
    }
}
