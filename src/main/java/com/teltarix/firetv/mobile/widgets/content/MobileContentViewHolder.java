/*
 * Binds one grid card to either a MovieClip or a Category. update sizes the poster from the item's
 * thumbnail aspect ratio and the column hint, loads the thumbnail with Picasso, sets the title and
 * stores the item. onClick then routes that stored item to the movie or category handler, so a
 * click before any update reaches neither handler. updateEditMode fills the card with a random
 * colour and a placeholder label for layout previews.
 */
package com.teltarix.firetv.mobile.widgets.content;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class MobileContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final String TAG = MobileContentViewHolder.class.getSimpleName();

    private MovieClipClickHandler mMovieClickListener;
    private CategoryClipClickHandler mCategoryClickListener;

    private ImageView posterImage;
    private TextView title;
    private OmsObj mObj;

    /**
     * Both handlers are kept as given. item must contain the ContentImageView and ContentTextView
     * ids, and its background, text size and text colour come from the UIUtils card settings at
     * construction time.
     */
    public MobileContentViewHolder(MovieClipClickHandler movieClickListener, CategoryClipClickHandler categoryClickListener, View item) {
        super(item);
        mMovieClickListener = movieClickListener;
        mCategoryClickListener = categoryClickListener;
        item.setOnClickListener(this);
        posterImage = (ImageView)item.findViewById(R.id.ContentImageView);
        title = (TextView)item.findViewById(R.id.ContentTextView);
        item.setBackgroundColor(UIUtils.getCardBackgroundColor());
        title.setTextSize(UIUtils.getCardTextSize());
        title.setTextColor(UIUtils.getCardTextColor());
    }

    /**
     * The height is derived, not the width. The card count per row for this aspect ratio and
     * column hint gives the expected card width, and the poster height follows from that width and
     * ratio. mObj is replaced before the type check, so an object of another type leaves the views
     * as last bound but changes what a click reports.
     */
    public void update(OmsObj obj, int columns, boolean showTitle) {
        mObj = obj;

        if (obj instanceof MovieClip) {
            MovieClip clip = (MovieClip) obj;
            int totalCount = UIUtils.getCardCount(posterImage.getContext(), clip.getThumbnailAspectRatio(), columns);
            int expectedWidth = UIUtils.getTileCardWidth(posterImage.getContext(), totalCount);
            posterImage.getLayoutParams().height = (int) UIUtils.calculateCardHeightForWidth(expectedWidth, clip.getThumbnailAspectRatio());

            Picasso.with(posterImage.getContext()).load(clip.getThumbnailUrl()).into(posterImage);
            title.setText(clip.getTitle());
            // The title is only ever hidden here and is never made visible again, so a recycled
            // holder once bound with showTitle false keeps its title gone.
            if (!showTitle)
                title.setVisibility(View.GONE);
            title.setText(clip.getTitle());
        } else if (obj instanceof Category) {
            Category cat = (Category) obj;
            int totalCount = UIUtils.getCardCount(posterImage.getContext(), cat.getThumbnailAspectRatio(), columns);
            int expectedWidth = UIUtils.getTileCardWidth(posterImage.getContext(), totalCount);
            posterImage.getLayoutParams().height =(int) UIUtils.calculateCardHeightForWidth(expectedWidth, cat.getThumbnailAspectRatio());

            Picasso.with(posterImage.getContext()).load(cat.getThumbnailUrl()).into(posterImage);
            title.setText(cat.getLabel());
            if (!showTitle)
                title.setVisibility(View.GONE);
        }
    }

    public void updateEditMode(int position) {
        // Each call uses a fixed tile height and a fresh random opaque colour, so the same
        // position can change colour on every bind. position only feeds the label: position 3
        // gives "Item 3".
        posterImage.getLayoutParams().height = UIUtils.getTileHeight();
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        posterImage.setBackgroundColor(color);
        title.setText("Item "+position);
    }

    @Override
    public void onClick(View v) {
        // A movie click always asks for the DETAILS action. A category click passes the category
        // together with its hasSubCategories(false, false) result.
        if (mObj instanceof MovieClip)
        mMovieClickListener.onMovieClipClicked((MovieClip) mObj, MovieClipClickHandler.ACTION.DETAILS);
        else if (mObj instanceof Category)
            mCategoryClickListener.categorySelected((Category)mObj, ((Category) mObj).hasSubCategories(false, false));
        Log.d(TAG, "clicked position = "+getPosition());
    }
}
