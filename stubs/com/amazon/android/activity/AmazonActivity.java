/*
 * Stand-in for the Amazon Appstore's activity base class: a plain Activity that reports its
 * lifecycle to the Kiwi stand-in.
 */
package com.amazon.android.activity;

import android.app.Activity;

import com.amazon.android.Kiwi;

public class AmazonActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Kiwi.onDestroy(this);
        super.onDestroy();
    }
}
