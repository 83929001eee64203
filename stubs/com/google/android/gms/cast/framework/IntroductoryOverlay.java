/*
 * Stand-in for the Google Cast introductory overlay (a cast device, not served here): a plain
 * dimmed layer over the activity with the title text. A tap dismisses it; dismissing or remove()
 * takes it away and tells the dismissed listener. A single-time overlay shows once per process.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private static boolean sShownOnce;

    private final Activity mActivity;
    private final String mTitle;
    private final boolean mSingleTime;
    private final OnOverlayDismissedListener mListener;
    private TextView mView;

    private IntroductoryOverlay(Builder builder) {
        mActivity = builder.mActivity;
        mTitle = builder.mTitle;
        mSingleTime = builder.mSingleTime;
        mListener = builder.mListener;
    }

    public void show() {
        if (mView != null || (mSingleTime && sShownOnce)) {
            return;
        }
        // The stub keeps the shown flag only in memory, so a single-time overlay shows again after
        // a restart, unlike the Cast framework, which stores it on the device.
        sShownOnce = sShownOnce || mSingleTime;
        mView = new TextView(mActivity);
        mView.setText(mTitle);
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(22);
        mView.setGravity(Gravity.CENTER);
        mView.setBackgroundColor(0xCC000000);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (mView == null) {
            return;
        }
        ((ViewGroup) mView.getParent()).removeView(mView);
        mView = null;
        if (mListener != null) {
            mListener.onOverlayDismissed();
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private String mTitle;
        private boolean mSingleTime;
        private OnOverlayDismissedListener mListener;

        /**
         * This stub ignores the menu item, so the overlay dims the whole content view with nothing
         * singled out, unlike the Cast framework, whose overlay spotlights that item.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            mActivity = activity;
        }

        public Builder setTitleText(String title) {
            mTitle = title;
            return this;
        }

        public Builder setSingleTime() {
            mSingleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            mListener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
