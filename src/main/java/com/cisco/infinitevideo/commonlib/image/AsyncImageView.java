package com.cisco.infinitevideo.commonlib.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cisco.infinitevideo.api.MovieClip;
import com.squareup.picasso.Picasso;

/**
 * An image view that loads its picture in the background through Picasso: from a URL, or from a
 * drawable of the app named by a plain name (such as a rating logo).
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageBitmapAsync(String urlOrName) {
        if (urlOrName == null || urlOrName.isEmpty()) {
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(null);
        } else if (urlOrName.contains("://")) {
            Picasso.with(getContext()).load(urlOrName).into(this);
        } else {
            String name = urlOrName.replaceAll("\\.\\w+$", "").replaceAll("\\W", "_").toLowerCase();
            int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (id != 0)
                Picasso.with(getContext()).load(id).into(this);
        }
    }

    /** The clip's thumbnail. */
    public void setImageBitmapAsync(MovieClip clip) {
        setImageBitmapAsync(clip.getThumbnailUrl());
    }

    /** An image of the clip; its thumbnail when the URL is empty. */
    public void setImageBitmapAsync(MovieClip clip, String url) {
        setImageBitmapAsync(url != null && !url.isEmpty() ? url : clip.getThumbnailUrl());
    }
}
