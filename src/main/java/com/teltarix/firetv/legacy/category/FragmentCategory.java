/*
 * Shows a category as a vertical list of rows, with an optional spotlight row first and then one
 * row per entry of the category's set, each built by a GridRow helper. onCreateView wires the
 * list, adapter and footer. showCategory rebuilds the banner ad and reloads the adapter from
 * mCurrCategory. The ad view follows the fragment's lifecycle: it is paused in onPause and
 * destroyed in onDestroyView.
 */
package com.teltarix.firetv.legacy.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.internal.AppConsts;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.teltarix.firetv.CustomColorUtils;
import com.teltarix.firetv.R;
import com.skychnl.template.ui.grid.GridRow;
import com.skychnl.template.ui.misc.AdobePassBadge;

import java.util.Locale;

/**
 * This renders the list of rows
 */
public class FragmentCategory extends FragmentBase {
	/* package private */AdView				mAdsView                            = null;
	/**
	 * Created with the fragment and empty until setCategory runs, so getCount returns 0 before the
	 * first showCategory.
	 */
	private RowAdapter	                    mRowAdapter	                        = new RowAdapter();
	/**
	 * Replaced by a new GridRow on every onResume; getView dereferences it, so rows can only be
	 * built after onResume has run.
	 */
	private GridRow				            mRowManager;
	private ListView	                    mList;
	/**
	 * This handles row and custom item views.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.category_main, container, false);
		mList = (ListView)mRoot.findViewById(R.id.maingrid_scrollview);
		mList.setAdapter(mRowAdapter);
		// Lets child views such as the play-all button take focus instead of only the row as a
		// whole.
		mList.setItemsCanFocus(true);
		// move focus to the selected row's visible play-all button
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View iSelectedView, int position, long id) {
			
				// findViewById returns null for a row without a play-all button, so the null and
				// visibility checks keep focus on the row itself.
				View play_all = iSelectedView.findViewById(R.id.play_all_btn);
				if(play_all != null && play_all.getVisibility() == View.VISIBLE)
					play_all.requestFocus();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		View footerView = inflater.inflate( R.layout.category_main_list_footer, null, false );
		// The footer is not selectable and is not counted by RowAdapter; ListView adds it after
		// the adapter's rows.
		mList.addFooterView( footerView, null, false );
		
		super.onCreateView(inflater, container, savedInstanceState);
		AdobePassBadge.showAdobePassSdkBadge(mRoot,getActivity());
		CustomColorUtils.setTabletKindleBackground( mRoot );//setting background on tablets only.

		return mRoot;
	}
	
	/**
	 * Shows a Google banner ad above the list when channel ads are enabled.
	 */
	private void displayAdsView(){
		
		if(AppConsts.isShowChannelAds()){
			
			final String BANNER_AD_UNIT_ID = "/NETWORK_CODE/mobile_banner_728x90";
			final String ALT_BANNER_AD_UNIT_ID = "/NETWORK_CODE/mobile_banner_320x50";
			
			//check device width to know what kind of ad to load
			AdSize adSize				     = AdSize.LEADERBOARD;
			String AD_UNIT_ID	             = BANNER_AD_UNIT_ID;
			
			// For example, a width of 600 selects the 320x50 unit, while a width of 728 or more
			// keeps the leaderboard size.
			if(AppConsts.getDeviceWidth() < 728f){ //use small banner
				AD_UNIT_ID 		  = ALT_BANNER_AD_UNIT_ID;
				adSize 		  	  = new AdSize(320, 50);
				
			}
			
			// The ad view of an earlier showCategory is released before it is replaced.
			if (mAdsView != null)
				mAdsView.destroy();
			mAdsView = new AdView(getActivity());
			mAdsView.setAdSize(adSize);
			mAdsView.setAdUnitId(AD_UNIT_ID);
			
			// Create ad request.
			Bundle bundle = new Bundle();
			// Lowercasing with Locale.US keeps the value the same whatever the device locale is.
			bundle.putString("ccode", AppConsts.CHANNEL_CODE.toLowerCase(Locale.US));
			AdMobExtras extras = new AdMobExtras(bundle);
			
			AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtras(extras)
					.build();
		
			// Start loading the ad in the background.
			mAdsView.loadAd(adRequest);
			
			//apply padding
			mAdsView.setPadding(0, 20, 0, 15);
			
			//add ads view to layout
			LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.maingrid_ads);
			// Clearing the container first keeps repeated showCategory calls from stacking several
			// banners.
			ll.removeAllViews();
			ll.addView(mAdsView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onResume() {
		mRowManager = new GridRow();
		super.onResume();
	}
	
	@Override
	public void onPause() {
	  if( mAdsView != null ){
	    mAdsView.pause();
	  }
		super.onPause();
	}

	@Override
	public void onDestroyView() {
	  if( mAdsView != null )
	    mAdsView.destroy();
	  
	  super.onDestroyView();
	}
	
	@Override
	protected void showCategory() {
		displayAdsView();
		// The adapter is reloaded after the ad so the list redraws with the new category data.
		mRowAdapter.setCategory(mCurrCategory);
		mRowAdapter.notifyDataSetChanged();
	}

	private class RowAdapter extends BaseAdapter {
		ContentSet	mCategorySet;
		ContentSet	mSpotlights;
		boolean		hasSpotlight	= false;

		public void setCategory(Category cat) {
			mCategorySet = cat.getCategorySet(false);
			mSpotlights = cat.getSpotlightSet();
			// A spotlight row is shown only when the spotlight set exists and holds at least one
			// entry.
			hasSpotlight = mSpotlights == null ? false : mSpotlights.count() > 0;
		}

		@Override
		public int getCount() {
			// For example, a category set of 5 with spotlights gives 6 rows, and without
			// spotlights it gives 5.
			int sum = 0;
			if (mCategorySet != null)
				sum += mCategorySet.count();
			if (hasSpotlight)
				sum++;
			return sum;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from the content sets by position, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When a spotlight exists it takes position 0 and category rows shift down by one, so
			// position 3 maps to category index 2.
			return (hasSpotlight && position == 0) ? mRowManager.loadFeatured(getActivity(), mSpotlights, convertView)
					: mRowManager.getGridRow(getActivity(), mCategorySet, hasSpotlight ? position - 1 : position,
							convertView, FragmentCategory.this);
		}

	}
	

}
