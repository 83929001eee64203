/*
 * Fades a title overlay in over the video only while it is enabled and the video is in its scaled
 * state, and hides it at once otherwise. It starts fully transparent. enable and disable only gate
 * the next setScaleState call and do not change what is shown.
 */
package com.teltarix.firetv.tv.content.spotlights;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.player.TVVideoWidget;

/**
 * Displays the title.
 */
public class TvSpotlightVideoOverlayWidget extends RelativeLayout {

    private TextView title;
    private boolean enabled = false;

    public TvSpotlightVideoOverlayWidget(Context context) {
        super(context);
        init();
    }

    public TvSpotlightVideoOverlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvSpotlightVideoOverlayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tv_spotlight_video_overlay_widget, this);
        setBackgroundResource(R.drawable.tv_spotlight_title_gradient);
        title = (TextView)findViewById(R.id.spotlight_title);
        // Stays invisible until setScaleState fades it in.
        setAlpha(0);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public void setScaleState(TVVideoWidget.SCALED_VIDEO_STATE state) {

        // Fades in with an animation but hides instantly after cancelling any running fade, so a
        // half-finished fade-in cannot leave the overlay visible.
        if (enabled && state == TVVideoWidget.SCALED_VIDEO_STATE.SCALED_VIDEO && title.getText() != null) {
            animate().alpha(1).start();
            title.setSelected(true);
        }
        else {
            animate().cancel();
            setAlpha(0);
            title.setSelected(false);
        }
    }
}
