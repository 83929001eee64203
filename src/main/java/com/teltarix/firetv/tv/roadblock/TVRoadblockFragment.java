/*
 * Shows the purchase roadblock screen for one clip, or for the whole app when the clip is null.
 * create stores the clip in the arguments, onCreate reads it back, and onCreateView builds a
 * TVRoadblockWidget for it and posts a roadblock screen-tracking event.
 */
package com.teltarix.firetv.tv.roadblock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.AbstractTVFragment;
import com.teltarix.firetv.mobile.UIUtils;

public class TVRoadblockFragment extends AbstractTVFragment {

  /**
   * The key is the class name plus a suffix, so it cannot clash with argument keys that use other
   * classes' names.
   */
  private static final String STATE_TO_PURCHASE = TVRoadblockFragment.class.getName() + "TO_PURCHASE";

  private MovieClip toPurchase;

  public static TVRoadblockFragment create(MovieClip toPurchase) {
    TVRoadblockFragment fragment = new TVRoadblockFragment();
    fragment.setArguments(new Bundle());
    fragment.getArguments().putParcelable(STATE_TO_PURCHASE, toPurchase);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The clip comes from the arguments rather than saved state, so it is available again when the
    // fragment is recreated; it is null when create was given null.
    this.toPurchase = getArguments().getParcelable(STATE_TO_PURCHASE);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // UIUtils is initialised first because the widget's adapter sizes every page from UIUtils
    // screen dimensions.
    UIUtils.init(getContext());
    TVRoadblockWidget widget = new TVRoadblockWidget(getContext());
    widget.init(toPurchase);
    Channel.getInstance().postScreenTrackRoadblock();
    return widget;
  }
}
