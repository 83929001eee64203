package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;

/**
 * The player overlay for a trailer.
 */
public class TVVideoTrailerControlWidget extends TVVideoAbstractControlWidget {

	public TVVideoTrailerControlWidget(Context context) {
		super(context);
	}
}
