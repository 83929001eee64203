/*
 * Runs an as-you-type search screen: a text box at the top and a grid of result rows beneath it.
 * Each text change clears the results and sends the text to the Channel search, and each reply is
 * checked against the queries list so that replies arriving late or out of order are dropped.
 * Accepted clips go into searchResultList, which the inner adapter reads in rowCellCount-sized
 * slices. The box's top margin is animated up when results or result cells have focus and down
 * otherwise. The last query and the results survive view state save and restore.
 */
package com.teltarix.firetv.tv.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.R;
import com.teltarix.firetv.tv.TVMenuWidget;
import com.teltarix.firetv.tv.content.table.TvContentTableWidgetRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the search view and search result
 */
public class TVSearchResultWidget extends LinearLayout {
    private static final String TAG = TVSearchResultWidget.class.getName();

    private static final String SUPER_STATE = "super_state";
    private static final String SEARCH_STRING = "search_string";
    private static final String SEARCH_RESULT_KEY = "search_results";

    /**
     * Generated once when the class loads, so every instance shares this id; a view needs an id
     * for Android to call its onSaveInstanceState and onRestoreInstanceState.
     */
    private static final int ID = View.generateViewId();
    /**
     * Top margins, in pixels, for the search box: the small one while results are shown, the large
     * one otherwise.
     */
    private static final int SHRINK_SEARCH_MARGIN = 30;
    private static final int EXPAND_SEARCH_MARGIN = 150;

    private VerticalGridView grid;
    private EditText edittext;
    private TextView searchTextView;
    /**
     * Queries sent to the server, oldest first; the last entry is the current query, and a reply
     * is used only while its query is still in this list.
     */
    private List<String> queries = new ArrayList<>();
    /**
     * Shared by the adapter, the save and restore code and the search callback; each accepted
     * reply refills it in place.
     */
    private ArrayList<MovieClip> searchResultList = new ArrayList<>();
    /**
     * Number of clips per grid row, read from resources; the adapter divides by it, so it must be
     * above zero.
     */
    private int rowCellCount;

    private ContentSet contentSet;

    TextWatcher textWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change drops the shown results and hides the grid; the grid reappears only when
            // setSearchResult finds a non-empty list.
            searchResultList.clear();
            search(s.toString());
            grid.setVisibility(GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public TVSearchResultWidget(Context context) {
        super(context);

        setId(ID);
        LayoutInflater.from(getContext()).inflate(R.layout.tv_search_widget, this);

        edittext = (EditText) findViewById(R.id.tv_search_edittext);
        searchTextView = (TextView) findViewById(R.id.tv_search_not_found_textview);
        grid = (VerticalGridView) findViewById(R.id.tv_search_carousel_widget_grid);
        grid.setSaveChildrenPolicy(VerticalGridView.SAVE_LIMITED_CHILD);

        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // auto open the soft keyboard when the edittext auto gets focus when the view is shown
                if (hasFocus && "".equals(edittext.getText().toString())) {
                    showSoftKeyBoard(true);
                }
                else {
                    showSoftKeyBoard(false);
                }
            }
        });

        // Starts with the box at the expanded margin, since there are no results yet.
        animateLayout(false);

        rowCellCount = context.getResources().getInteger(R.integer.row_cell_count);

        grid.setAdapter(new SearchAdapter());
    }

    // attaches the search text watcher; called from the fragment's onResume()
    public void setTextWatchListener() {
        if (edittext != null) {
            // Removed first, so a resume does not register the watcher twice.
            edittext.removeTextChangedListener(textWatcherListener);
            edittext.addTextChangedListener(textWatcherListener);
        }
    }

    // manage the virtual keyboard for the user
    private void showSoftKeyBoard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    /**
     * Shows the grid and refreshes the adapter when results exist; with an empty or null list it
     * lowers the box and hides the grid.
     */
    private void setSearchResult() {
        if(searchResultList == null || searchResultList.size() == 0) {
            animateLayout(false);
            grid.setVisibility(GONE);
        }
        else {
            grid.setVisibility(VISIBLE);
            grid.getAdapter().notifyDataSetChanged();
        }
    }

    private void animateLayout(boolean search) {
        // Replaces the box's layout params with new ones of the same size, centred horizontally,
        // and animates their top margin from its current value to 30 pixels when search is true or
        // 150 otherwise, reapplying the params on every frame.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(edittext.getLayoutParams().width, edittext.getLayoutParams().height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ValueAnimator value = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) edittext.getLayoutParams()).topMargin,
                search ? SHRINK_SEARCH_MARGIN : EXPAND_SEARCH_MARGIN);
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                edittext.setLayoutParams(params);
            }
        });
        value.start();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);
        // move the search box with the focus and keep focus off the menu
        if (view != null) {
            // Focus moving to the box lowers it, focus landing on a cell inside a result row
            // raises it, a jump to the menu from anywhere but the box is redirected to the box,
            // and moving up out of the box keeps it low.
            if (view instanceof EditText) {
                animateLayout(false);
            } else if (view.getParent() != null && view.getParent() instanceof TvContentTableWidgetRow) {
                animateLayout(true);
            } else if (focused != edittext && view instanceof TVMenuWidget) {
                view = edittext;
                animateLayout(false);
            } else if (focused == edittext && direction == View.FOCUS_UP) {
                animateLayout(false);
            }
        }

        return view;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Only the latest query is saved; if none has been sent, the key is left out.
        if (queries.size() > 0) {
            bundle.putString(SEARCH_STRING, queries.get(queries.size() - 1));
        }
        bundle.putParcelableArrayList(SEARCH_RESULT_KEY, searchResultList);
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            queries.add(bundle.getString(SEARCH_STRING));
            searchResultList = bundle.getParcelableArrayList(SEARCH_RESULT_KEY);
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);

        // Restored results bring back the grid and the raised box at once, with no new search.
        if(searchResultList.size() != 0) {
            grid.setVisibility(VISIBLE);
            animateLayout(true);
        }
    }

    public void search(final String query) {
        // Emptying the list means any reply still in flight finds no matching query and is
        // ignored.
        if (query == null || query.isEmpty()) {
            queries.clear();
            searchTextView.setVisibility(GONE);
            setSearchResult();
            return;
        }

        searchTextView.setText(getContext().getResources().getString(R.string.searching));
        searchTextView.setVisibility(VISIBLE);
        animateLayout(false);

        queries.add(query);

        // The callback compares against the query captured here, not the current text, to tell
        // which request the reply belongs to.
        Channel.getInstance().search(query, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
                if (OmsObj.isApiSuccess(result)) {
                    // Example: typing a, ab, abc gives [a, ab, abc]; a reply for ab finds index 1
                    // and trims the list to [ab, abc], so a later reply for a finds -1 and is
                    // dropped, while one for abc is still accepted.
                    int index = queries.lastIndexOf(query);
                    if (index >= 0) {
                        Log.v(TAG, "Got search result for: " + query);
                        queries.subList(0, index).clear();
                        ContentSet contentSet = (ContentSet) result;
                        // An accepted reply replaces the results of an older one accepted before.
                        searchResultList.clear();
                        for(int i = 0; i < contentSet.count(); i++) {
                            searchResultList.add((MovieClip) contentSet.item(i));
                        }
                        if(contentSet.count() != 0 ) {
                            animateLayout(true);
                            searchTextView.setVisibility(GONE);
                        }
                        else {
                            searchTextView.setText(getContext().getResources().getString(R.string.no_search_results_found));
                            searchTextView.setVisibility(VISIBLE);
                            animateLayout(false);
                            grid.setVisibility(GONE);
                        }
                        setSearchResult();
                    } else {
                        Log.v(TAG, "Search result returned out of order, ignoring result for: " + query);
                    }
                } else {
                    Log.v(TAG, "Search failed!");
                    // On failure the queries list is left unchanged and the current results stay
                    // as they were.
                    ErrorUtils.postWarnError(getContext(), fatal);
                }
            }
        });
    }

    public String getQuery() {
        // Returns the most recently sent query, or null when the box was emptied or nothing has
        // been searched.
        return queries.size() > 0 ? queries.get(queries.size() - 1) : null;
    }

    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new TvSearchContentWidgetRow(getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row receives the whole list plus the index of its first clip and the row size.
            int offset = position * rowCellCount;
            ((TvSearchContentWidgetRow) holder.itemView).init(searchResultList, true, offset, rowCellCount);
        }

        /**
         * Example: rowCellCount 5 and 12 clips give (12 + 4) / 5 = 3 rows, row 2 starting at
         * offset 10; an empty list gives 0.
         */
        @Override
        public int getItemCount() {
            // One row per rowCellCount clips.
            return searchResultList != null ? (searchResultList.size() + rowCellCount - 1) / rowCellCount : 0;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
