package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;

import com.teltarix.firetv.common.MediaController;

/**
 * The player overlay for a trailer: as for a clip, without the captions choice.
 */
public class TVVideoTrailerControlWidget extends TVVideoMediaControlWidget {

	public TVVideoTrailerControlWidget(Context context) {
		super(context);
	}

	@Override
	public boolean update(MediaController controller) {
		boolean shown = super.update(controller);
		captions.setVisibility(GONE);
		return shown;
	}
}
