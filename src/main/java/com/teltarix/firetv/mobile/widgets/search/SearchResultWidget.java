/*
 * Shows search results in a ListView with a prompt text, and registers with the hosting context
 * for search focus changes while attached. setSearchResults builds a new adapter for the given
 * content set and updates the prompt. The adapter takes the click handler when it is built, so
 * setClickHandler must come before setSearchResults. While the search input has focus, dragging
 * the list asks the host to release that focus.
 */
package com.teltarix.firetv.mobile.widgets.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.ContentSet;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;

public class SearchResultWidget extends LinearLayout
        implements SearchInputFocusMonitor {
    private MovieClipClickHandler clickHandler;
    private ContentSet contentSet;
    private Boolean searchHasFocus = false;
    private ListView listView = null;

    public SearchResultWidget(Context context) {
        super(context);
        init();
    }

    public SearchResultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchResultWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mobile_search_results_list, this, true);
        // Only in the layout editor does init set up UIUtils itself, before reading the background
        // colour from it.
        if(isInEditMode()) UIUtils.init(getContext());

        this.setBackgroundColor(UIUtils.getSearchBackgroundColor());
        // contentSet is still null here, so the list starts empty and shows the blank-search
        // prompt.
        setSearchResults(contentSet);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration happens only when the view's context is the controller. Otherwise this
        // widget gets no focus changes, and dragging never releases focus.
        if(getContext() instanceof SearchInputFocusController)
        ((SearchInputFocusController)getContext()).addSearchInputMonitor(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach, matching the registration in onAttachedToWindow.
        if(getContext() instanceof SearchInputFocusController)
            ((SearchInputFocusController)getContext()).removeSearchInputMonitor(this);
        super.onDetachedFromWindow();
    }

    public void setClickHandler(MovieClipClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Each call builds a new adapter, dropping the old one along with any pages it had loaded. A
     * null set shows the blank prompt, and an empty set shows the no-result prompt.
     */
    public void setSearchResults(ContentSet contentSet) {
        this.contentSet = contentSet;
        listView = (ListView) findViewById(R.id.mobileSearchResultList);
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the ListView, so the list still scrolls
                // while the drag releases search focus.
                if(searchHasFocus && motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && getContext() instanceof SearchInputFocusController)
                    ((SearchInputFocusController) getContext()).releaseSearchViewFocus();
                return false;
            }
        });
        if (isInEditMode()) {
            listView.setAdapter(new SearchResultsAdaptor());
        }
        else if (listView != null){
            SearchResultsAdaptor adaptor = new SearchResultsAdaptor(contentSet, clickHandler);
            listView.setAdapter(adaptor);
            updateSearchPromptText();
        }
    }

    private void updateSearchPromptText() {
        TextView noResultView = (TextView) findViewById(R.id.search_text_prompt);
        // A null set means no search has been made yet, while a count of zero means the search
        // found nothing.
        if( contentSet == null ) {
            noResultView.setVisibility(VISIBLE);
            noResultView.setText(getResources().getString(R.string.search_blank_looking));
        }
        else if (contentSet.count() == 0) {
            noResultView.setVisibility(VISIBLE);
            noResultView.setText(getResources().getString(R.string.no_result));
        }
        else {
            noResultView.setVisibility(GONE);
            noResultView.setVisibility(GONE);
        }
    }

    @Override
    public void onSearchFocusChange(Boolean hasFocus) {
        // The list's touch listener reads this flag on every drag event.
        searchHasFocus = hasFocus;
    }
}
