/*
 * Shows a single poster tile for carousel rows, with a thumbnail and an optional title for a
 * MovieClip or a Category. The public update dispatches on the runtime type to a private overload.
 * That overload sizes the tile from the item's aspect ratio, loads the thumbnail with Picasso and
 * installs a click listener bound to that item and handler. The nested ViewHolder lets adapters
 * reach these methods through itemView.
 */
package com.teltarix.firetv.mobile.widgets.content.carousel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.CategoryClipClickHandler;
import com.teltarix.firetv.mobile.widgets.MovieClipClickHandler;
import com.squareup.picasso.Picasso;

public class MobileCarouselPosterWidget extends LinearLayout {

    private View mView;
    private TextView title;
    private ImageView image;

    public MobileCarouselPosterWidget(Context context) {
        super(context);
        inflate(context, R.layout.mobile_carousel_poster_widget, this);
        mView = findViewById(R.id.mobile_carousel_poster_widget);
        title = (TextView)findViewById(R.id.mobile_carousel_poster_widget_title);
        title.setTextSize(UIUtils.getCardTextSize());
        title.setTextColor(UIUtils.getCardTextColor());
        image = (ImageView)findViewById(R.id.mobile_carousel_poster_widget_thumbnail);
    }

    /**
     * The width is the card width for the aspect ratio, and the image height follows from that
     * width. The title shares the width so the caption lines up with the image. Clearing the
     * drawable keeps a recycled tile from showing its previous poster while the new one loads.
     */
    public void setAspectRatio(int aspectRatio) {
        int width = UIUtils.getTileCardWidth(aspectRatio);
        title.getLayoutParams().width = width;
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = (int) UIUtils.calculateCardHeightForWidth(width, aspectRatio);
        image.setImageDrawable(null);
    }

    /**
     * An object that is neither a clip nor a category leaves the tile as last bound, including its
     * click listener.
     */
    public void update(final OmsObj obj, final MovieClipClickHandler movieClickHandler, final CategoryClipClickHandler categoryClickHandler, boolean showTitle) {
        if (obj instanceof MovieClip)
            update((MovieClip)obj, movieClickHandler, showTitle);
        else if (obj instanceof Category)
            update((Category)obj, categoryClickHandler, showTitle);
    }

    private void update(final MovieClip clip, final MovieClipClickHandler clickHandler, boolean showTitle) {
        setAspectRatio(clip.getThumbnailAspectRatio());
        if (!showTitle) {
            // setAspectRatio has just reset the height, so the extra category_image_no_title
            // height is added once per bind, not cumulatively. A title hidden here is not made
            // visible again by a later bind.
            image.getLayoutParams().height += (int) getResources().getDimension(R.dimen.category_image_no_title);
            title.setVisibility(View.GONE);
        }
        title.setText(clip.getTitle());
        Picasso.with(getContext()).load(clip.getThumbnailUrl()).into(image);
        // Each bind replaces the previous listener. A null handler makes clicks do nothing.
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null)
                    clickHandler.onMovieClipClicked(clip, MovieClipClickHandler.ACTION.DETAILS);
            }
        });
    }

    private void update(final Category category, final CategoryClipClickHandler clickHandler, boolean showTitle) {
        setAspectRatio(category.getThumbnailAspectRatio());
        title.setText(category.getLabel());
        if (!showTitle) {
            image.getLayoutParams().height += (int) getResources().getDimension(R.dimen.category_image_no_title);
            title.setVisibility(View.GONE);
        }
        Picasso.with(getContext()).load(category.getThumbnailUrl()).into(image);
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category along with its hasSubCategories(false, false) result.
                if (clickHandler != null)
                    clickHandler.categorySelected(category, category.hasSubCategories(false, false));
            }
        });
    }

    /**
     * Expects itemView to be a MobileCarouselPosterWidget. Both methods cast to it and forward.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(MobileCarouselPosterWidget itemView) {
            super(itemView);
        }

        public void update(OmsObj obj, MovieClipClickHandler movieClickHandler, CategoryClipClickHandler categoryClickHandler, boolean showTitle) {
            ((MobileCarouselPosterWidget)itemView).update(obj, movieClickHandler, categoryClickHandler, showTitle);
        }

        public void setAspectRatio(int aspectRatio) {
            ((MobileCarouselPosterWidget)itemView).setAspectRatio(aspectRatio);
        }

    }

}
