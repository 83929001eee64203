package com.teltarix.firetv.legacy.detail;

import android.view.View;
import android.widget.Button;

import com.cisco.infinitevideo.api.Channel;
import com.teltarix.firetv.R;

/**
 * The leanback details screen: the details screen in landscape, where the queue button of a
 * signed-out viewer leads to the sign-in.
 */
public class FragmentDetailTV extends FragmentDetail {

	@Override
	protected void setupPlayButtons(boolean changeFocus) {
		super.setupPlayButtons(changeFocus);
		if (!Channel.getInstance().hasLoggedIn() && Channel.getInstance().getSystemCategory(3) != null) {
			Button queue = (Button) mRoot.findViewById(R.id.detailBtnQueue);
			queue.setVisibility(View.VISIBLE);
			queue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleQueue();
				}
			});
		}
	}
}
