/*
 * Draws a flat bar showing how much of a movie clip has been watched: a background strip across
 * the full width with a completed strip over it. setup copies the clip's duration and last
 * position, and each draw recomputes the filled width from them.
 */
package com.teltarix.firetv.mobile.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.R;

public class ProgressBarWidget extends View {

    private final Paint paint = new Paint();
    private int duration = 100;
    private int vpos = 75;
    private float height;
    private float progressWidth;
    private int backColor;
    private int completedColor;

    public ProgressBarWidget(Context context, AttributeSet atts) {
        super(context, atts);

        Resources r =  context.getResources();

        height = r.getDimension(R.dimen.mobile_progress_bar_height);
        progressWidth = 0;

        backColor = r.getColor(R.color.mobile_progress_bar_background);
        completedColor = r.getColor(R.color.mobile_progress_bar_completed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        progressWidth = calculateProgressWidth();

        paint.setColor(backColor);
        canvas.drawRect(0, 0, getWidth(), height, paint);

        paint.setColor(completedColor);
        canvas.drawRect(0, 0, progressWidth, height, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured width but forces the height to the bar thickness from resources,
        // whatever the parent asked for.
        setMeasuredDimension(getMeasuredWidth(), (int) height);
    }

    /**
     * The filled width is vpos/duration of the view width, capped at full width; for example
     * duration 100 and vpos 75 give timeLeft 25 and percent 0.75, so a 400 px view fills 300 px. A
     * zero duration fills nothing.
     */
    private float calculateProgressWidth() {
        float percent;
        long timeLeft = duration - vpos;
        if (duration == 0)
            percent = 0;
        else
            percent = (float) (duration - timeLeft) / (float) duration;

        return getWidth() * Math.min(1, percent);
    }

    public void setup(MovieClip clip) {
        this.duration = clip.getDuration();
        this.vpos = clip.getLastPosition();
    }
}
