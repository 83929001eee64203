package com.teltarix.firetv.legacy.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.image.AsyncImageView;
import com.teltarix.firetv.AbstractLegacyActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

/**
 * The search screen of the older screens: the extra "query" (a push's search) starts a search,
 * the search box another; a result opens its details.
 */
public class SearchActivity extends AbstractLegacyActivity {

	private EditText mQuery;
	private TextView mStatus;
	private ContentSet mResults;
	private final ResultAdapter mAdapter = new ResultAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDrawer(true);
		findViewById(R.id.logo).setVisibility(View.GONE);
		getLayoutInflater().inflate(R.layout.legacy_search, (ViewGroup) findViewById(R.id.container));
		mQuery = (EditText) findViewById(R.id.searchQuery);
		mStatus = (TextView) findViewById(R.id.searchStatus);
		GridView results = (GridView) findViewById(R.id.searchResults);
		results.setAdapter(mAdapter);
		results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				App.startDetail(SearchActivity.this, (MovieClip) mAdapter.getItem(position));
			}
		});
		mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					search(v.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		String query = getIntent().getStringExtra("query");
		mQuery.setText(query);
		search(query);
	}

	private void search(String query) {
		if (query == null || query.isEmpty()) {
			mStatus.setText(R.string.search_blank_looking);
			mQuery.requestFocus();
			return;
		}
		mStatus.setText(R.string.searching);
		Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
			@Override
			public void onResult(OmsObj obj, Exception fatal) {
				if (isActivityDestroyed()) {
					return;
				}
				mResults = OmsObj.isApiSuccess(obj) ? (ContentSet) obj : null;
				mAdapter.notifyDataSetChanged();
				if (mResults == null) {
					mStatus.setText(R.string.general_error);
				} else {
					mStatus.setText(mResults.count() == 0 ? getString(R.string.no_search_results_found) : "");
				}
			}
		});
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults == null ? 0 : mResults.count();
		}

		@Override
		public Object getItem(int position) {
			return mResults.item(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_land, parent, false);
			}
			MovieClip clip = (MovieClip) getItem(position);
			((TextView) convertView.findViewById(R.id.gridTitle)).setText(clip.getTitle());
			((AsyncImageView) convertView.findViewById(R.id.gridImage)).setImageBitmapAsync(clip);
			return convertView;
		}
	}
}
