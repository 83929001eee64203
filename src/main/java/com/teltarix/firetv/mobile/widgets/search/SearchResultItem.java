/*
 * Builds one search result row by inflating its layout into this LinearLayout. The row fills its
 * thumbnail, title, duration, rating and description from a MovieClip, or blanks them when given
 * none. Every constructor runs init, which looks up the child views and applies the empty state,
 * so setMovieClip can be called at any time afterwards, including on a recycled row. setEditMode
 * fills a sample row for layout previews.
 */
package com.teltarix.firetv.mobile.widgets.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.MovieClip;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class SearchResultItem extends LinearLayout {
    private ImageView imageView;
    private TextView title;
    private TextView details;
    private TextView ratings;
    private TextView description;
    private MovieClip movieClip;

    public SearchResultItem(Context context) {
        super(context);
        init();
    }

    public SearchResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mobile_search_result_item, this, true);
        imageView = (ImageView) findViewById(R.id.mobileSearchResultImage);
        title = (TextView) findViewById(R.id.mobileSearchResultTitle);
        details = (TextView) findViewById(R.id.mobileSearchResultDetails);
        ratings = (TextView) findViewById(R.id.mobileSearchResultRating);
        description = (TextView) findViewById(R.id.mobileSearchResultDescription);
        // When the UI setting turns descriptions off, the description view is hidden entirely;
        // setMovieClip still sets its text.
        if(!UIUtils.showSearchResultDescriptions())
            description.setVisibility(GONE);
        // movieClip is still null here, so this puts the new row into its empty state with the
        // tile height.
        setMovieClip(movieClip);
    }

    public void setMovieClip(MovieClip clip) {
        movieClip = clip;
        // A null clip clears every text and shows a transparent placeholder at tile height.
        if (movieClip == null){
            // A reused row drops its earlier clip's pending thumbnail.
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageResource(android.R.color.transparent); //Placeholder
            imageView.getLayoutParams().height = UIUtils.getTileHeight();
            title.setText("");
            details.setText("");
            ratings.setText("");
            description.setText("");
        }
        else if(imageView != null) {
            // The thumbnail's height and width both come from the clip's aspect ratio, so clips
            // with different ratios get differently sized images.
            imageView.getLayoutParams().height = UIUtils.getSearchThumbnailHeight(clip.getThumbnailAspectRatio());
            imageView.getLayoutParams().width = UIUtils.getSearchThumbnailWidth(clip.getThumbnailAspectRatio());
            title.setText(clip.getTitle());
            description.setText(clip.getDescription());
            ratings.setText(clip.getRating());
            details.setText(clip.getDurationText());
            // The thumbnail is loaded asynchronously and appears in imageView once the load
            // completes.
            Picasso.with(imageView.getContext()).load(clip.getThumbnailUrl()).into(imageView);
        }
    }

    /**
     * Fills a sample row numbered by position, with fixed text and a random background colour; it
     * acts only when no clip is set.
     */
    public void setEditMode(int position) {
        if (movieClip == null){ //Debug setting default
            Random rnd = new Random();
            imageView.getLayoutParams().height = UIUtils.getTileHeight();
            imageView.setImageResource(android.R.color.transparent); //Placeholder
            title.setText("Search Result "+ position);
            ratings.setText(" PG-13");
            details.setText(" 2016  1:20");
            // Alpha is 255 and each colour channel is drawn from 0 to 255, giving a random, fully
            // opaque colour on each call.
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            imageView.setBackgroundColor(color);
        }
    }
}
