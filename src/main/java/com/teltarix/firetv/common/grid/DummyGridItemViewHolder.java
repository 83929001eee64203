/*
 * Grid cell tied only to a channel and a time span. update sizes the cell to its span, and a click
 * passes the channel to the click handler for full-screen playback or details.
 */
package com.teltarix.firetv.common.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

import java.util.Date;

public class DummyGridItemViewHolder extends AbstractGridViewHolder implements View.OnClickListener {

  private final int cellWidthPerMinute;
  private final EpgChannel channel;
  View itemView;

  public DummyGridItemViewHolder(EpgChannel channel, View view, MovieClipClickHandler clipClickHandler) {
    super(view, clipClickHandler);
    itemView = view;
    // Integer division: a 15-minute slot of 150 px gives 10 px per minute, and any remainder below
    // 15 is dropped.
    cellWidthPerMinute = UIUtils.get15MinuteGridTimeslotSize() / 15;
    this.channel = channel;
    view.setOnClickListener(this);
  }

  public void setBackgroundColor(int color) {
    itemView.setBackgroundColor(color);
  }

  public void update(Date startTime, Date endTime) {
    long durationMillis = endTime.getTime() - startTime.getTime() ;
    double durationMinutes = 0;

    if (durationMillis > 0) {
      // Only whole minutes count, since the division is done on longs; a zero or negative span
      // leaves the width at 0. At 10 px per minute, 45 minutes gives 450 px.
      durationMinutes = (durationMillis / (1000 * 60));
    }

    int width = (int) (cellWidthPerMinute * durationMinutes);
    setWidth(width);
    this.startTime = startTime.getTime();
    this.endTime = endTime.getTime();
  }

  @Override
  public void select(boolean isSelected, boolean animate, boolean enabled) {
    super.select(isSelected, animate, enabled);
    // Reports a highlight with no clip on every call that asks for selection, even when the base
    // class changed nothing.
    if(isSelected) {
      clipClickHandler.onMovieClipClicked(null, MovieClipClickHandler.ACTION.HIGHLIGHT);
    }
  }

  private void setWidth(int width) {
    ViewGroup.LayoutParams params = itemView.getLayoutParams();

    if (params == null) {
      // A view without layout params gets LinearLayout params with full parent height.
      params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    params.width = width;
    itemView.setLayoutParams(params);
  }

  @Override public void onClick(View v) {
    // When epg_segment_size is at its default of 1, the channel plays full screen; any other value
    // opens details.
    if (Channel.getInstance().getOptionInt("epg_segment_size", 1) == 1) {
      clipClickHandler.onMovieClipClicked(channel, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
    } else {
      clipClickHandler.onMovieClipClicked(channel, MovieClipClickHandler.ACTION.DETAILS);
    }
  }
}
