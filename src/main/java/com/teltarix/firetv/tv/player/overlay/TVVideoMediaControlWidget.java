package com.teltarix.firetv.tv.player.overlay;

import android.content.Context;

/**
 * The player overlay for a clip.
 */
public class TVVideoMediaControlWidget extends TVVideoAbstractControlWidget {

	public TVVideoMediaControlWidget(Context context) {
		super(context);
	}
}
