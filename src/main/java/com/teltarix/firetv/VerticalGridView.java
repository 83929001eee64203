/*
 * Displays one category's videos in a scrollable grid, with an optional banner ad strip. onCreate
 * picks the layout by orientation and sets up ads from the "show_ads" extra. Each onResume reloads
 * the category from the intent. The grid and adapter are rebuilt only when the category needs a
 * refresh or the orientation changed since the previous resume. The adapter treats the pages in
 * mSet as one list of positions, and overscrolling past the end fetches the next page of the last
 * set, appends it to mSet and notifies the adapter.
 */
package com.teltarix.firetv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.SessionEvents;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.skychnl.template.ui.tv.fix.OverScrollGridView;

import java.util.ArrayList;

/**
 * Shows video titles in a vertical grid view
 */
public class VerticalGridView extends AbstractLegacyActivity 
implements OverScrollGridView.OnOverScrolledListener {
	public final static String TAG = "MainGridView";
	private GridViewAdapter mGridViewAdapter;	
	private OverScrollGridView mGridview;
	private ProgressDialog myProgressDialog;
	private String mTitle;
	private SessionEvents.VideoListener mVideoListener;
	private boolean mShowAds = false;
	/**
	 * Stays null unless both the show_ads extra and AppConsts.isShowChannelAds() are true, which
	 * is why the resume, pause and destroy calls check it first.
	 */
	private AdView adView;
	private LinearLayout parentAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Kiwi.onCreate(this,true);
		super.onCreate(savedInstanceState);

		if(AppConsts.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(R.layout.vertical_grid_land);
		}	
		else{
			setContentView(R.layout.vertical_grid);
		}
		CustomColorUtils.setTabletKindleBackground(findViewById(R.id.verticalGridContainer));
		
		// Defaults to false when the extra is absent; the container is then set to GONE so it
		// takes no layout space.
		mShowAds = getIntent().getBooleanExtra("show_ads", false);
		parentAdView = (LinearLayout)findViewById(R.id.vParentAdsView);
		if(mShowAds){
			parentAdView.setVisibility(View.VISIBLE);
			addAdvertisementView();
		}	
		else
			parentAdView.setVisibility(View.GONE);
	} 
	
	
	Category mCurrCategory = null;
	/**
	 * Starting as UNDEFINED makes the first onResume see a change, unless the reported orientation
	 * is itself undefined, so the first load builds the grid even when the category reports no
	 * refresh is needed.
	 */
	int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
	boolean forceRefresh = false;
	/**
	 * Reads the category again from the intent on every call and loads it, so the starting intent
	 * must carry a "category" extra. The grid is rebuilt only inside the callback; if no refresh
	 * is needed, the existing adapter and the pages it has loaded are kept.
	 */
	private void getVideos() {		
		// the category is passed in the intent extras
		mCurrCategory = getIntent().getExtras().getParcelable("category");
		mCurrCategory.load(new Channel.OnRemoteResultListener() {
			public void onResult(OmsObj omsObj, Exception error) {
				// The grid is only touched when suicideIfError returns false for this result.
				if (!suicideIfError(VerticalGridView.this, omsObj, error)) {
					if (mCurrCategory.needRefresh() || forceRefresh) {
						mTitle = mCurrCategory.getLabel();
						TextView tv = (TextView)findViewById(R.id.category);
						tv.setText(mTitle);
						
						mGridview = (OverScrollGridView) findViewById(R.id.gridview);
						CustomColorUtils.setTabletKindleBackground(mGridview);
						mGridview.setOnOverScrolledListener(VerticalGridView.this);
						// A new adapter resets mSet to the category's first page, dropping any
						// pages added by overscrolling.
						mGridViewAdapter = new GridViewAdapter(VerticalGridView.this);
						
						mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								// The position counts across all loaded pages, and getItem returns
								// null past the end.
								MovieClip video = (MovieClip) mGridViewAdapter.getItem(position);
								App.startDetail(VerticalGridView.this, video);
							}
						});
						mGridview.setAdapter(mGridViewAdapter);					
					}
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		Kiwi.onResume(this);
		super.onResume();
		
		// adView is null when ads are off.
		if (adView != null) {
			adView.resume();
		}
		SessionEvents.addVideoListener(mVideoListener);
		int currOrientation = getResources().getConfiguration().orientation;
		// True whenever the orientation differs from the one seen at the previous resume, which
		// forces getVideos to rebuild the grid for the new layout.
		forceRefresh = (currOrientation != lastOrientation);
		lastOrientation = currOrientation;
		
		getVideos();
	}
	
	@Override
	protected void onDestroy() {
		Kiwi.onDestroy(this);		
		if (adView != null) {
			adView.destroy();
	    }	
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Kiwi.onPause(this);		
		if (adView != null) {
			adView.pause();
	    }
		super.onPause();
		SessionEvents.removeVideoListener(mVideoListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // When Kiwi.onActivityResult returns true, the superclass handler is skipped.
	    if (Kiwi.onActivityResult(this, requestCode, resultCode, data)) return;
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("DefaultLocale")
	private void addAdvertisementView(){
		// When channel ads are off, nothing is added and adView stays null, even though onCreate
		// already made the container visible.
		if(AppConsts.isShowChannelAds()){
		    String adType = "/24147949/mobile_banner_728x90";
		    AdSize adSize = AdSize.LEADERBOARD;
		    // A device width under 728 selects the 320x50 unit and size; for example, 600 gets the
		    // small banner, while 728 or more keeps the leaderboard.
		    if(AppConsts.getDeviceWidth() < 728){
		    	adType = "/24147949/mobile_banner_320x50";
		    	adSize = new AdSize(320, 50);
		    }
		    adView = new AdView(this);
		    adView.setAdSize(adSize);
		    adView.setAdUnitId(adType);
		    Bundle bundle = new Bundle();
			// The channel code is lower-cased and sent with the ad request as a network extra
			// under "ccode".
			bundle.putString("ccode",AppConsts.CHANNEL_CODE.toLowerCase());
			AdMobExtras extras = new AdMobExtras(bundle);

			AdRequest adRequest = new AdRequest.Builder()
			.addNetworkExtras(extras)
			.build();
		    adView.setAdListener(new AdListener() {

		        public void onAdLoaded() {
		          Log.i("Vertgrid","Ad Received");
		        }

		        public void onAdClosed() {
		        }

		        public void onAdFailedToLoad(int arg1) {
		        }

		        public void onAdLeftApplication() {
		        	Log.i("Vertgrid","leaving applciation");
		        }

		        public void onAdOpened() {
		          Log.i("Vertgrid","present Screen on Ad click");
		        }

		      }); 
		    
		  // The request starts before the view is attached to the container.
		  adView.loadAd(adRequest);
		  parentAdView.addView(adView);
		}
	}


	/**
	 * Presents the pages in mSet as one list, with positions running through the first page's
	 * videos, then the second's, and so on.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GridViewAdapter(Context c) {			 
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(c);						
			// This reads mCurrCategory, so the adapter must only be built after getVideos has
			// assigned it. A rebuilt adapter starts again from the category's first page.
			mSet.clear();
			mSet.add(mCurrCategory.getContentSet());
		}

		/**
		 * The number of items is the sum of the videos in all loaded content sets.
		 *
		 */
		public int getCount() {
			int sum = 0;
			for (int ii = 0; ii < mSet.size(); ii++) 
				sum += mSet.get(ii).count();
			
			
			return sum;
		}

		/**
		 * Returns the video at the given position across all loaded content sets, or null if out of range.
		 *
		 */
		public Object getItem(int position) {
			// Walks the pages with pos as the first position of the current page. With page sizes
			// 10 and 5, position 12 misses the first page (0 to 9), matches the second at pos 10,
			// and returns that page's item 2.
			int pos = 0;
			for (int ii = 0; ii < mSet.size(); ii++) {
				if ((pos <= position) && (position < (pos + mSet.get(ii).count()))) {
					return mSet.get(ii).item(position - pos);
					
				}
				pos += mSet.get(ii).count();
			}
			return null;
		}		
		
		/**
		 * Uses the same walk as getItem but returns the page that holds the position, or null when
		 * the position is out of range.
		 */
		ContentSet getSet(int position) {
			int pos = 0;
			for (int ii = 0; ii < mSet.size(); ii++) {
				if ((pos <= position) && (position < (pos + mSet.get(ii).count()))) {
					return mSet.get(ii);
				}
				pos += mSet.get(ii).count();
			}
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}
			
		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				if(AppConsts.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE){
					convertView = mInflater.inflate(R.layout.grid_item_land, null);
				}
				else{
					convertView = mInflater.inflate(R.layout.grid_item_portrait, null);
				}
				
				holder = new ViewHolder();				

				holder.thumb = (AsyncImageView)convertView.findViewById(R.id.gridImage);
				holder.title = (TextView) convertView.findViewById(R.id.gridTitle);
				holder.play = (ImageView)convertView.findViewById(R.id.gridImagePlay);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Looked up on every call rather than kept in the ViewHolder.
			ImageView liveBadge = (ImageView) convertView.findViewById(R.id.featured_live_badge_image);

			// Any failure while filling the cell, such as a null item, is logged and the view is
			// returned as it stands, possibly still showing a recycled cell's content.
			try
			{
				MovieClip video = (MovieClip)getItem(position);
				holder.title.setText(video.getTitle());

				//for scrolling use movement method
				holder.title.setMovementMethod(new ScrollingMovementMethod());
				holder.title.setFocusable(false);

				// Reset to invisible first, because a recycled view may still show the badge from
				// a live video.
				liveBadge.setVisibility(View.INVISIBLE);
				if(video.isLive()){
					liveBadge.setVisibility(View.VISIBLE);
				}					
				holder.thumb.setImageBitmapAsync(video);
			}
			catch(Exception e)
			{
				Log.e(TAG, "getView()", e);
			}
			
			return convertView;
		}		
	}
	
	/**
	 * Shared by the adapter and the overscroll handler. Pages are appended in load order and are
	 * cleared only when a new adapter is built.
	 */
	ArrayList<ContentSet> mSet = new ArrayList<ContentSet>();
	
	// Loads the next page of the last content set when the grid is scrolled past its end
	public void onOverScrolled(int scrollX, int scrollY) {
		// A non-null dialog marks a page fetch in flight, so further overscroll events are ignored
		// until the callback clears it.
		if (myProgressDialog == null) {
			myProgressDialog = ProgressDialog.show(VerticalGridView.this, "",
					getString(R.string.retrieve_more_videos), true);
			if (mSet.size() == 0) {
				return;
			}
			
			// Only the last page is asked for its next page, so pages chain one after another.
			ContentSet set = mSet.get(mSet.size() - 1);
			set.getNextPage(new Channel.OnRemoteResultListener() {
				public void onResult(OmsObj omsObj, Exception myException) {
					// On failure nothing is added, but the dialog is still dismissed and cleared
					// so a later overscroll can try again.
					if (OmsObj.isApiSuccess(omsObj)) {
						mSet.add((ContentSet)omsObj);
						mGridViewAdapter.notifyDataSetChanged();
					}
					myProgressDialog.dismiss();
					myProgressDialog = null;
				}
			});
		}
	}			

	/**
	 * Holds the cell's child views as its tag so that recycled cells skip findViewById.
	 */
	static class ViewHolder {
		AsyncImageView thumb;
		TextView title;
		ImageView play;
	}
}
