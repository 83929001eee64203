/*
 * Phone and tablet detail fragment that inflates a landscape or portrait layout from
 * AppConsts.ORIENTATION and fills in the FragmentBase hooks. setupPlayButtons chooses among the
 * play, buy and login buttons from the in-app billing option, the clip's entitlement and the
 * linked state. setupPauseButton then offers resume when the saved position falls inside the
 * middle of a non-live video. setupFavoriteButton labels the queue button from the loaded
 * favourite list, and toggleCCIcon mirrors mIsCCAvail.
 */
package com.teltarix.firetv.legacy.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.App;
import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.legacy.account.UserAccountActivity;
import com.skychnl.template.ui.misc.AdobePassBadge;

public class FragmentDetail extends FragmentBase {

	/**
	 * Resume button; it is hidden at creation and made visible only by setupPauseButton.
	 */
	private Button mButtonPause;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (AppConsts.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
			mRoot = inflater.inflate(R.layout.detail_main_land, container, false);
		} else
			mRoot = inflater.inflate(R.layout.detail_main_port, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		Button play = (Button) mRoot.findViewById(R.id.detailBtnPlay);
		// Play takes initial focus, and the buy or login branches in setupPlayButtons can move
		// focus away from it.
		play.requestFocus();

		mButtonPause = (Button) mRoot.findViewById(R.id.detailBtnResume);
		mButtonPause.setVisibility(View.GONE);
		ImageView iv = (ImageView) mRoot.findViewById(R.id.membersAreaOnly);
		iv.setVisibility(View.INVISIBLE);

		AdobePassBadge.showAdobePassSdkBadge(mRoot, getActivity());
		CustomColorUtils.setTabletKindleBackground(mRoot);
		return mRoot;
	}

	@Override
	protected void setupFavoriteButton() {
		super.setupFavoriteButton();

		// This runs from the favourite list callback, so mFavoriteList is loaded when contains is
		// called below.
		if (Channel.getInstance().getSystemCategory(3) != null) {
			Button queue = (Button) mRoot.findViewById(R.id.detailBtnQueue);

			queue.setVisibility(View.VISIBLE);
			queue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleQueue();
				}
			});

			// contains returns -1 when the clip is not queued.
			if (mFavoriteList.contains(mVideo) != -1)
				queue.setText(R.string.remove_from_queue);
			else
				queue.setText(R.string.add_to_queue);
		}
	}

	@Override
	protected void setupPlayButtons(boolean changeFocus) {

		super.setupPlayButtons(changeFocus);

		ImageView iv = (ImageView) mRoot.findViewById(R.id.membersAreaOnly);

		float diff_hours = System.currentTimeMillis() / 1000 / 60 / 60;

		if (AppConsts.PRICE_MODEL == 2 && mVideo.getPricing() > 0 && diff_hours <= 0) {
			iv.setVisibility(View.VISIBLE);
		} else
			iv.setVisibility(View.INVISIBLE);

		if (AppConsts.isShowSharing()) {
			Button button = (Button) mRoot.findViewById(R.id.detailBtnShare);
			button.setVisibility(View.VISIBLE);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}

		// Entitlement is checked against the clip's SKUs but only matters when the channel option
		// "add_app_billing" is 1; its default of 0 means always show play.
		final ContentSet skus = mVideo.getSkus(false);
		boolean hasEntitlement = Channel.getInstance().hasEntitlement(skus);
		boolean hasAppBilling = (Channel.getInstance().getOptionInt("add_app_billing", 0) == 1);

		// Billing gives three outcomes: an entitled user gets play plus a possible resume; a
		// linked user without entitlement gets only a focused buy button; an unlinked user gets a
		// focused login button and a buy button.
		if (hasAppBilling) {

			// Case where user has paid for a video
			if (hasEntitlement) {
				// Display the play button Display Resume If applicable
				mRoot.findViewById(R.id.detailBtnPlay).setVisibility(View.VISIBLE);
				setupPauseButton();
			} else {

				if (AppConsts.isLinked()) {
					// User has no entitlement
					mRoot.findViewById(R.id.detailBtnPlay).setVisibility(View.GONE);
					mRoot.findViewById(R.id.detailBtnLogin).setVisibility(View.GONE);

					Button btn = (Button) mRoot.findViewById(R.id.detailBtnBuy);
					btn.setVisibility(View.VISIBLE);
					btn.requestFocus();
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startVideo(FragmentDetail.this, mVideo);
						}
					});
				} else {
					// Login view
					// Display Login and Buy buttons
					mRoot.findViewById(R.id.detailBtnPlay).setVisibility(View.GONE);

					Button btn = (Button) mRoot.findViewById(R.id.detailBtnLogin);
					btn.setVisibility(View.VISIBLE);
					btn.requestFocus();

					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), UserAccountActivity.class);
							getActivity().startActivity(intent);
						}
					});

					btn = (Button) mRoot.findViewById(R.id.detailBtnBuy);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startVideo(FragmentDetail.this, mVideo);
						}
					});

				}

			}

		} else {

			mRoot.findViewById(R.id.detailBtnPlay).setVisibility(View.VISIBLE);
			setupPauseButton();

		}

	}

	void setupPauseButton() {
		// The position stays 0 unless the account is linked, and 0 always hides resume.
		int lastPosition = 0;
		int validRangeStart = 0;
		int validRangeEnd = 0;

		// Set the PAUSE Button

		if (AppConsts.isLinked()) {
			lastPosition = mVideo.getLastPosition();
		}
		int eDuration = mVideo.getDuration();
		// For a duration of 1000 the range is 50 to 950, so a position of 50 or 949 shows resume,
		// while 49 or 950 hides it.
		validRangeStart = (int) (eDuration * 0.05);
		validRangeEnd = (int) (eDuration * 0.95);

		// Resume is offered only between 5% and 95% of a non-live video
		if (lastPosition <= 0 || validRangeStart > lastPosition || validRangeEnd <= lastPosition || mVideo.isLive()) {

			mButtonPause.setVisibility(View.GONE);
			return;
		}
		mButtonPause.setVisibility(View.VISIBLE);
		mButtonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.startVideo(getActivity(), mVideo, true, false);
			}
		});
	}

	@Override
	protected void setupMeta() {

		// The base fills in text and sizes first; this override only applies the tablet colours.
		super.setupMeta();

		View metaRoot = mRoot.findViewById(R.id.meta);
		if (metaRoot == null) {
			// Some apps don't have a nested meta data section.
			metaRoot = mRoot;
		}

		TextView txtView = (TextView) metaRoot.findViewById(R.id.detailTitle);
		CustomColorUtils.setTabletTitleColor(txtView);

		txtView = (TextView) mRoot.findViewById(R.id.detailDescriptionTitle);
		CustomColorUtils.setTabletDescriptionColor(txtView);

		txtView = (TextView) mRoot.findViewById(R.id.detailDescription);
		CustomColorUtils.setTabletDescriptionColor(txtView);

	}

	@Override
	public void toggleCCIcon() {

		AsyncImageView cc = (AsyncImageView) mRoot.findViewById(R.id.detailCCAvail);
		// The caption icon is optional in the layouts, so a missing view is skipped.
		if (cc != null) {

			if (mIsCCAvail) {
				cc.setVisibility(View.VISIBLE);
			} else {
				cc.setVisibility(View.GONE);
			}
		}

	}
}
