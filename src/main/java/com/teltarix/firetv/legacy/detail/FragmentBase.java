/*
 * Base for detail fragments that fill a subclass-inflated view tree (mRoot) with one clip's
 * metadata and wire up its play, rating, queue and caption controls. onCreateView reads the clip
 * from the arguments, posts a screen track and starts the closed-caption probe, then returns null
 * so subclasses inflate and return mRoot themselves. onResume fills the metadata, fetches the
 * favourite list and loads additional data through asynchronous Channel listeners. It then calls
 * setupPlayButtons on every successful load, and setupRelated and setupEpisodes only on the first.
 * The empty hooks are overridden by subclasses, which share state through mVideo, mFavoriteList
 * and mIsCCAvail.
 */
package com.teltarix.firetv.legacy.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractLegacyFragment;
import com.teltarix.firetv.App;
import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.legacy.account.UserAccountActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class FragmentBase extends AbstractLegacyFragment {

	/**
	 * Clip on show. It is set only when a Channel exists and the arguments hold the clip, yet
	 * setupMeta and onResume dereference it without a check.
	 */
	protected MovieClip mVideo;
	/**
	 * Written by the setCCOptionAvailable callback and read by subclass toggleCCIcon overrides.
	 */
	protected boolean mIsCCAvail = false;
	/**
	 * Null until getFavoriteList succeeds; toggleQueue calls contains on it, so the queue button
	 * must not be usable before then.
	 */
	protected ContentSet mFavoriteList = null;
	/**
	 * Cleared after the first successful additional-data load, so related and episode lists are
	 * built once while play buttons are refreshed on each resume.
	 */
	protected boolean loadFirstTime = true;
	private ImageView hdIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (Channel.getInstance() != null) {
			if (getArguments() != null && getArguments().containsKey("com.teltarix.firetv.MovieClip")) {
				mVideo = getArguments().getParcelable("com.teltarix.firetv.MovieClip");

				Channel.getInstance().postScreenTrack(mVideo);

				setCCOptionAvailable(mVideo);
			} else {
				Log.e(FragmentBase.class.getName(), " FATAL Video object was not provided in arguments. We will likley crash now.");
			}
		}

		// Null here is expected; subclasses call this first and then inflate and return their own
		// root.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		setupMeta();

		// Favourites are fetched only when system category 3 exists, and the callback checks
		// getActivity so a detached fragment leaves its views alone.
		if (Channel.getInstance() != null && Channel.getInstance().getSystemCategory(3) != null) {
			Channel.getInstance().getFavoriteList(new Channel.OnRemoteResultListener() {
				@Override
				public void onResult(OmsObj obj, Exception fatal) {
					if (OmsObj.isApiSuccess(obj) && getActivity() != null) {
						mFavoriteList = (ContentSet) obj;
						setupFavoriteButton();
					}
				}
			});
		}

		// This dialog stays up until the additional-data callback dismisses it.
		showProgress("", getString(R.string.loading));

		// EPG programs load their data through their channel
		MovieClip source = mVideo instanceof EpgProgram ? ((EpgProgram) mVideo).getChannel() : mVideo;

		source.loadAdditionData(new Channel.OnRemoteResultListener() {

			@Override
			public void onResult(OmsObj obj, Exception fatal) {

				// A result arriving after the fragment was removed returns before touching any
				// view or the progress dialog.
				if (!FragmentBase.this.isAdded()) {
					return;
				}
				dismissProgress();
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (OmsObj.isApiSuccess(obj)) {
					// Only the exact string "true" shows the HD icon; any other value, or none,
					// makes it invisible, overriding what setupMeta chose from the stream
					// definition type.
					String isHd = obj.getString("is_hd");

					if (hdIcon != null)
						hdIcon.setVisibility("true".equals(isHd) ? View.VISIBLE : View.INVISIBLE);

					setupPlayButtons(true);

					if (loadFirstTime) {
						setupRelated();
						setupEpisodes();
						loadFirstTime = false;
					}
				} else {
					// On failure, the dialog's button finishes the host activity.
					String msg = getActivity().getResources().getString(R.string.general_error);
					ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();

						}
					});
				}

			}
		});
	}

	protected void setupEpisodes() {
	}

	protected void setupRelated() {
	}

	protected void setupFavoriteButton() {
	}

	protected void toggleCCIcon() {
	}

	protected void setupPlayButtons(boolean changeFocus) {
		// Base wiring only: play starts mVideo, and changeFocus is not read here.
		Button play = (Button) mRoot.findViewById(R.id.detailBtnPlay);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo(FragmentBase.this, mVideo);
			}
		});

	}

	protected void setupMeta() {

		// Title, rating bar, duration, start and end time, HD logo and publish date are looked up
		// under metaRoot, while the thumbnail and description come from mRoot.
		View metaRoot = mRoot.findViewById(R.id.meta);
		if (metaRoot == null) {
			// Some apps don't have a nested meta data section.
			metaRoot = mRoot;
		}

		AsyncImageView image = (AsyncImageView) mRoot.findViewById(R.id.detailThumb);
		image.setImageBitmapAsync(mVideo, mVideo.getThumbnailUrl());
		// An aspect ratio of exactly 1 selects the _tv thumbnail dimensions; any other value
		// selects the default ones.
		if (mVideo.getThumbnailAspectRatio() == 1) {

			image.getLayoutParams().width = (int) getResources().getDimension(R.dimen.detail_overview_thumb_width_tv);
			image.getLayoutParams().height = (int) getResources().getDimension(R.dimen.detail_overview_thumb_height_tv);

		} else {
			image.getLayoutParams().width = (int) getResources().getDimension(R.dimen.detail_overview_thumb_width);
			image.getLayoutParams().height = (int) getResources().getDimension(R.dimen.detail_overview_thumb_height);

		}

		TextView txtView = (TextView) metaRoot.findViewById(R.id.detailTitle);
		txtView.setText(mVideo.getTitle());
		CustomColorUtils.setTvMetaColorTitle(txtView);

		txtView = (TextView) mRoot.findViewById(R.id.detailDescription);
		txtView.setText(mVideo.getDescription());
		// Resetting the scroll keeps a reused description view from opening at an old offset.
		txtView.scrollTo(0, 0);
		CustomColorUtils.setTvMetaColorDescription(txtView);

		String rate = mVideo.getRating();

		// With ratings shown, a value such as "PG" becomes the suffix "(PG)" after the duration;
		// null, empty or "NR" in any case gives "", and so do ratings hidden.
		if (AppConsts.isShowRating()) {
			if (rate != null && !rate.isEmpty() && !rate.equalsIgnoreCase("NR"))
				rate = "(" + rate + ")";
			else
				rate = "";
		} else {
			rate = "";
		}

		RatingBar rb = (RatingBar) metaRoot.findViewById(R.id.detailStarRating);

		// A positive star rating shows the bar; zero or less hides it, though it is still set and
		// made editable.
		if (AppConsts.isShowUserRatings()) {

			float rating = mVideo.getStarRating();

			if (rating > 0)
				rb.setVisibility(View.VISIBLE);
			else
				rb.setVisibility(View.GONE);
			rb.setRating(rating);
			rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Checking fromUser keeps the programmatic setRating call above from posting a
					// rating back to the server.
					if (fromUser)
						postRating(rating);

				}
			});
			rb.setIsIndicator(false);
		} else {
			rb.setVisibility(View.GONE);
		}
		txtView = (TextView) metaRoot.findViewById(R.id.detailDuration);
		// The rating suffix is appended with no space, so duration text D with rating "PG" shows
		// as "D(PG)".
		txtView.setText(mVideo.getDurationText() + rate);
		if (mVideo instanceof EpgProgram) {
			TextView startEndTextView = (TextView) metaRoot.findViewById(R.id.detailStartEndTime);
			// Weekday, 12-hour time and AM/PM in the default locale, giving for example "Mon 08:30
			// PM - Mon 09:30 PM"; startTime and stopTime are passed to Date as epoch milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("EE hh:mm a");
			Date dateStart = new Date(((EpgProgram) mVideo).startTime());
			Date dateEnd = new Date(((EpgProgram) mVideo).stopTime());
			startEndTextView.setText(sdf.format(dateStart) + " - " + sdf.format(dateEnd));
			startEndTextView.setVisibility(View.VISIBLE);
		}
		CustomColorUtils.setTvMetaColorTitle(txtView);
		// Handle HD logo
		hdIcon = (ImageView) metaRoot.findViewById(R.id.detailHDLogo);
		// HD Logics
		if(mVideo.getStreamDefinitionType() == 1){
			// Type 1 shows the icon with its layout background; types 2 and 3 also swap in their
			// own background drawables; any other type removes it from the layout.
			hdIcon.setVisibility(View.VISIBLE);
		}else if(mVideo.getStreamDefinitionType() == 2){
			hdIcon.setVisibility(View.VISIBLE);
			hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outline_4k_hd));
		}else if(mVideo.getStreamDefinitionType() == 3){
			hdIcon.setVisibility(View.VISIBLE);
			hdIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.white_outline_8k_hd));
		}else{
			hdIcon.setVisibility(View.GONE);
		}

		txtView = (TextView) metaRoot.findViewById(R.id.detailPubdate);
		// The publish date view is optional in the layouts, so it is filled only when present.
		if (txtView != null) {
			txtView.setText(mVideo.getPublishDateString());
			CustomColorUtils.setTvMetaColorTitle(txtView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Static, so any legacy fragment can start playback; the two flags go to App.startVideo
	 * unchanged.
	 */
	public static void startVideo(AbstractLegacyFragment base, MovieClip video) {

		App.startVideo(base.getActivity(), video, true, false);
	}

	protected void postRating(float rating) {

		// Fire and forget: the result and any error are ignored.
		mVideo.postRating(rating, new Channel.OnRemoteResultListener() {

			@Override
			public void onResult(OmsObj obj, Exception fatal) {
			}
		});

	}

	/**
	 * A user who is not logged in is sent to the account screen. Otherwise a contains result other
	 * than -1 means the clip is queued, so it is removed, else added. The button label flips only
	 * when the remote call succeeds.
	 */
	public void toggleQueue() {
		if (!Channel.getInstance().hasLoggedIn()) {
			// Take to the account page
			Intent intent = new Intent(getActivity(), UserAccountActivity.class);
			getActivity().startActivity(intent);
		} else {
			if (mFavoriteList.contains(mVideo) != -1) {
				showProgress("", getString(R.string.remove_from_queue));
				mFavoriteList.remove(mVideo, new Channel.OnRemoteResultListener() {
					@Override
					public void onResult(OmsObj obj, Exception fatal) {
						dismissProgress();
						if (OmsObj.isApiSuccess(obj)) {
							Button queue = (Button) mRoot.findViewById(R.id.detailBtnQueue);
							queue.setText(R.string.add_to_queue);
						}
					}
				});
			} else {
				showProgress("", getString(R.string.add_to_queue));
				mFavoriteList.add(mVideo, new Channel.OnRemoteResultListener() {
					@Override
					public void onResult(OmsObj obj, Exception fatal) {
						dismissProgress();
						if (OmsObj.isApiSuccess(obj)) {
							Button queue = (Button) mRoot.findViewById(R.id.detailBtnQueue);
							queue.setText(R.string.remove_from_queue);
						}
					}
				});
			}
		}
	}

	/**
	 * Loads the stream URL only to read the closed-caption type. Any type other than none sets
	 * mIsCCAvail before toggleCCIcon updates the view, while a failed load leaves the flag
	 * unchanged.
	 */
	public void setCCOptionAvailable(MovieClip clip) {

		clip.loadStreamUrl(new Channel.OnRemoteResultListener() {

			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (!FragmentBase.this.isAdded()) {
					return;
				}

				if (OmsObj.isApiSuccess(obj)) {
					MovieClip.MovieDetail detail = ((MovieClip) obj).getMovieDetail();
					if (detail.getClosedCaptionType() == MovieClip.MovieDetail.eClosedCaptionType.none) {
						mIsCCAvail = false;
					} else {
						mIsCCAvail = true;
					}

					toggleCCIcon();
				}

			}
		});
	}
}
