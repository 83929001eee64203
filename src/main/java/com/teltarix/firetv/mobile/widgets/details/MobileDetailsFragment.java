/*
 * Builds the phone's clip details view from the mobile_details_fragment layout and wires its
 * buttons to inherited actions and to toggleFavorite. onCreateView fills in the clip's fixed
 * fields once. onResume recomputes which buttons are visible and, when logged in, asynchronously
 * loads the saved position and the favourites list. Every callback checks mRoot, which
 * onDestroyView clears, so a reply that arrives after the view is gone is dropped. mFavorites is
 * set by the favourites callback and read by updateFavorite and toggleFavorite; until it arrives,
 * toggling does nothing.
 */
package com.teltarix.firetv.mobile.widgets.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.squareup.picasso.Picasso;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.ContentChangeEvent;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.teltarix.firetv.mobile.widgets.ProgressBarWidget;

/**
 * The phone's details page of a clip: thumbnail, watched progress, title, duration and rating,
 * description; Play, Resume (a position is saved), Buy (not entitled, the channel bills in the
 * app), Log in (logged out) and the favourite toggle (the channel has favourites).
 */
public class MobileDetailsFragment extends AbstractMobileDetailsFragment {

	/**
	 * Null before onCreateView and after onDestroyView, and every async callback tests it for that
	 * reason. It is protected so MobileSeriesFragment can reach the views.
	 */
	protected View mRoot;
	/**
	 * Holds the list from the last successful getFavoriteList; while it is null, toggleFavorite
	 * returns without acting.
	 */
	private ContentSet mFavorites;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		init();
		final MovieClip clip = getMovieClip();
		mRoot = inflater.inflate(R.layout.mobile_details_fragment, container, false);
		UIUtils.updateBackground(mRoot, getActivity());
		ImageView thumbnail = (ImageView) mRoot.findViewById(R.id.mobile_details_thumbnail);
		resizeAssetThumbnail(clip, thumbnail);
		if (clip.getThumbnailUrl() != null) {
			Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(thumbnail);
		}
		((TextView) mRoot.findViewById(R.id.mobile_details_title)).setText(clip.getTitle());
		// The meta line is the duration text, followed by two spaces and "(PG)" when the rating is
		// "PG". A null or empty rating, or "NR" in any letter case, adds nothing.
		String rating = clip.getRating();
		((TextView) mRoot.findViewById(R.id.mobile_details_meta)).setText(clip.getDurationText()
				+ (rating != null && !rating.isEmpty() && !rating.equalsIgnoreCase("NR") ? "  (" + rating + ")" : ""));
		((TextView) mRoot.findViewById(R.id.mobile_details_description)).setText(clip.getDescription());
		mRoot.findViewById(R.id.mobile_details_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMovieClipClicked(clip, MovieClipClickHandler.ACTION.PLAYBACK_FULL_SCREEN);
			}
		});
		mRoot.findViewById(R.id.mobile_details_resume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMovieClipClicked(clip, MovieClipClickHandler.ACTION.RESUME_PLAYBACK);
			}
		});
		mRoot.findViewById(R.id.mobile_details_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchase(clip);
			}
		});
		mRoot.findViewById(R.id.mobile_details_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusOnuserAccount(clip);
			}
		});
		mRoot.findViewById(R.id.mobile_details_favorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so that late callbacks see null and skip their view updates.
		mRoot = null;
		super.onDestroyView();
	}

	/**
	 * The buttons follow the login and entitlements, which may have changed while away.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final MovieClip clip = getMovieClip();
		Channel channel = Channel.getInstance();
		boolean loggedIn = channel.hasLoggedIn();
		mRoot.findViewById(R.id.mobile_details_login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		// Buy is visible only when the clip's SKUs are not entitled and the option add_app_billing
		// is non-zero. The option defaults to 0, which keeps the button hidden.
		mRoot.findViewById(R.id.mobile_details_buy).setVisibility(!channel.hasEntitlement(clip.getSkus(false))
				&& channel.getOptionInt("add_app_billing", 0) != 0 ? View.VISIBLE : View.GONE);
		// The favourite button is visible only when getSystemCategory(3) returns a category.
		mRoot.findViewById(R.id.mobile_details_favorite).setVisibility(channel.getSystemCategory(3) != null ? View.VISIBLE : View.GONE);
		// When logged out, nothing is loaded: the resume button and progress bar keep their
		// visibility, and mFavorites stays as it was.
		if (!loggedIn) {
			return;
		}
		clip.loadVPos(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				// Resume and the progress bar are shown only when the saved position is greater
				// than 0.
				if (mRoot != null && OmsObj.isApiSuccess(obj) && clip.getLastPosition() > 0) {
					mRoot.findViewById(R.id.mobile_details_resume).setVisibility(View.VISIBLE);
					ProgressBarWidget progress = (ProgressBarWidget) mRoot.findViewById(R.id.mobile_details_progress);
					progress.setup(clip);
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
		channel.getFavoriteList(new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (mRoot != null && OmsObj.isApiSuccess(obj)) {
					// The cast assumes a successful favourites reply is a ContentSet.
					mFavorites = (ContentSet) obj;
					updateFavorite();
				}
			}
		});
	}

	/**
	 * contains returns an index, so any value of 0 or more means the clip is in the list; for
	 * example, 0 for the first item counts as present, and -1 means absent.
	 */
	private void updateFavorite() {
		((Button) mRoot.findViewById(R.id.mobile_details_favorite)).setText(
				mFavorites.contains(getMovieClip()) >= 0 ? R.string.remove_from_queue : R.string.add_to_queue);
	}

	/**
	 * Logged out, the login comes first. Otherwise the clip is added or removed, and the screens
	 * hear of the change.
	 */
	private void toggleFavorite() {
		if (!Channel.getInstance().hasLoggedIn()) {
			focusOnuserAccount(getMovieClip());
			return;
		}
		if (mFavorites == null) {
			return;
		}
		// Whether to remove is decided from the list at tap time and captured, so the callback
		// reports the event that matches the request sent.
		final boolean remove = mFavorites.contains(getMovieClip()) >= 0;
		Channel.OnRemoteResultListener listener = new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (mRoot != null && OmsObj.isApiSuccess(obj)) {
					// Only after a successful change is the button relabelled from mFavorites and
					// the activity notified; the cast assumes the host is an
					// AbstractMobileActivity.
					updateFavorite();
					((AbstractMobileActivity) getActivity()).onContentChangeEvent(
							remove ? ContentChangeEvent.FAVROTIES_REMOVED : ContentChangeEvent.FAVORTIES_ADDED);
				}
			}
		};
		if (remove) {
			mFavorites.remove(getMovieClip(), listener);
		} else {
			mFavorites.add(getMovieClip(), listener);
		}
	}
}
