/*
 * Base RecyclerView holder for grid cells that tracks a cell's time span and its selection
 * highlight. select changes the item view's background colour and focus, fading the highlight in
 * through a ValueAnimator. The animator's update listener paints each frame, and its end listener
 * detaches both listeners and clears the animator field. startTime and endTime are millisecond
 * timestamps filled in by subclasses and read by isAiringDuringTimeWindow.
 */
package com.teltarix.firetv.common.grid;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

/**
 * Abstract class for Grid View Holder
 */
public abstract class AbstractGridViewHolder extends RecyclerView.ViewHolder {

  protected final MovieClipClickHandler clipClickHandler;
  private boolean isSelected;
  private final ValueAnimator.AnimatorUpdateListener
      backgroundColorAnimationListener =
      new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animator) {
          // Paints each interpolated ARGB value from the running fade onto the item view.
          itemView.setBackgroundColor((Integer) animator.getAnimatedValue());
        }
      };
  private final Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
    @Override public void onAnimationStart(Animator animation) {

    }

    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {

    }

    @Override public void onAnimationEnd(Animator animation) {
      // Detaches both listeners and drops the animator, so the next select call starts from a
      // clear state.
      if (colorAnimation != null) {
        colorAnimation.removeAllUpdateListeners();
        colorAnimation.removeAllListeners();
        colorAnimation = null;
      }
    }
  };
  private ValueAnimator colorAnimation;
  protected long startTime;
  protected long endTime;
  protected boolean isSelectionEnabled = true;

  public AbstractGridViewHolder(View view, MovieClipClickHandler clipClickHandler) {
    super(view);
    // Elevation is reset to zero, so cells start without a shadow.
    ViewCompat.setElevation(view, 0.0f);
    this.clipClickHandler = clipClickHandler;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public boolean isSelected() {
    return this.isSelected;
  }

  public void select(boolean isSelected, boolean animate, boolean enabled) {

    // Acts only when the selected state or the enabled flag changes; repeated calls with the same
    // values do nothing.
    if (isSelected != this.isSelected || enabled != isSelectionEnabled) {
      isSelectionEnabled = enabled;
      // do not animate if view holder was not bound
      if (itemView == null) return;

      // The background must be a ColorDrawable or null, or the cast fails; null means no colour
      // has been set yet.
      ColorDrawable background = (ColorDrawable) itemView.getBackground();

      // don't animate if this is the first update
      animate &= (background != null);

      int startColor;
      if (background != null) {
        startColor = background.getColor();
      } else {
        // first update do not animate from the alpha value
        startColor = isSelected ? UIUtils.getGridHighlightColor() : Color.TRANSPARENT;
      }

      int endColor;
      // do not highlight selection if selection is disabled
      if (!isSelected || !enabled) {
        endColor = Color.TRANSPARENT;
        itemView.clearFocus();
      } else {
        endColor = UIUtils.getGridHighlightColor();
        itemView.requestFocus();
      }

      if (colorAnimation != null) {
        // A fade still in progress is stopped first, so it cannot keep overwriting the new colour.
        colorAnimation.cancel();
        colorAnimation = null;
      }
      // only animate when we are not removing the selection color
      if (animate && isSelected && enabled) {
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(250L);
        colorAnimation.addUpdateListener(backgroundColorAnimationListener);
        colorAnimation.addListener(animationListener);
        colorAnimation.start();
      } else {
        itemView.setBackgroundColor(endColor);
      }
      // The new state is recorded only after the colour is applied, so the early return leaves the
      // old state in place.
      this.isSelected = isSelected;
    }
  }

  public boolean isAiringDuringTimeWindow(Date startTime) {

    // The window is half-open: the result is true when the time is at or after the cell's start
    // and before its end, so a 10:00–10:30 cell matches 10:00 and 10:29 but not 10:30.
    return this.startTime <= startTime.getTime() && endTime > startTime.getTime();
  }

}
