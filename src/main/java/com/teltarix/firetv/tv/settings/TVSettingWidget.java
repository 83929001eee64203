/*
 * Shows a settings screen with a list of setting labels and a content pane beside it.
 * init(categoryList) fills the list, optionally preceded by an account entry, and selecting a row
 * builds either the account widget or a text widget holding the category's data, which
 * replaceWidget posts into the content holder with a fade-in. focusSearch keeps left moves, and
 * right moves with nothing focusable to the right, on the list. A key counter in dispatchKeyEvent
 * watches for five play presses in a row and then reveals the device ID and app version.
 */
package com.teltarix.firetv.tv.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.R;

import java.util.ArrayList;

/**
 * Helps to set and handle the setting items menu
 */
public class TVSettingWidget extends FrameLayout {
    /**
     * Fade-in time in milliseconds for newly shown setting content.
     */
    private static final int ANIMATION_DURATION = 300;

    private VerticalGridView settingItems;
    private Handler handler;
    private View selectedContent;
    /**
     * Counts consecutive play key presses; once it reaches 5 it is never reset, so the details are
     * revealed only once for each widget.
     */
    private int bulildDetailsKeyEventCounter = 0;

    public TVSettingWidget(Context context) {
        super(context);
        init(context);
    }

    public TVSettingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVSettingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors: inflates the layout and creates the handler on the
     * constructing thread's looper, which replaceWidget later posts to.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tv_settings_widget, this, true);
        handler = new Handler();
        settingItems = (VerticalGridView) findViewById(R.id.settings_items_listview);

        // pass focus on to the setting items list when this widget gets focus
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    settingItems.requestFocus();
                }
            }
        });
    }

    /**
     * Set up the setting screen elements
     *
     * @param categoryList : list of setting items
     */
    public void init(final ArrayList<Category> categoryList) {
        // Needs to run after the inflating constructor, since it uses settingItems.
        final SettingsItemAdapter adapter = new SettingsItemAdapter(getContext(), categoryList);

        settingItems.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // 1 when the account item is listed before the categories, 0 otherwise
                int hasAccountZero = (settingItems.getAdapter().getItemCount() - categoryList.size());
                // Example: with the account entry shown and 3 categories the list has 4 items, so
                // position 0 is the account label and position 2 maps to category index 1.
                int index = position - hasAccountZero;
                TextView selectedText = (TextView) view;

                // The account row is recognised by its label text, not its position.
                if (selectedText.getText().toString().equals(getResources().getString(R.string.account_management_label))) {
                    TVSettingWidget.this.replaceWidget(new TVSettingsButtonAccountWidget(getContext()));
                } else {
                    TVSettingsTextAccountWidget widget = new TVSettingsTextAccountWidget(getContext());
                    if (index > -1) {
                        String text = categoryList.get(index).getCategoryData();
                        widget.setText(text);
                        TVSettingWidget.this.replaceWidget(widget);
                    }
                    else {
                        String text = "TEMP";
                        widget.setText(text);
                        TVSettingWidget.this.replaceWidget(widget);
                    }
                }
            }
        });
        settingItems.setAdapter(adapter);
    }

    // manage displaying the setting content details on the right side of the screen
    private void replaceWidget(final View newWidget) {
        // Posted to run later on the handler's thread, so the swap happens after the current
        // selection callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentHolder = (ViewGroup) findViewById(R.id.tv_setting_content_holder);
                View oldView = selectedContent;

                // remove the previously shown content from the container
                if (oldView != null) {
                    contentHolder.removeView(oldView);
                }

                // add the current view to it's parent
                newWidget.setAlpha(0);
                // The previous widget is removed first, so the holder keeps only the newest
                // content; selectedContent is what the next swap removes.
                contentHolder.addView(newWidget);
                newWidget.animate()
                        .alpha(1)
                        .setDuration(ANIMATION_DURATION)
                        .start();

                selectedContent = newWidget;
            }
        });
    }

    @Override
    public View focusSearch(View focused, int direction) {
        boolean isSettingsContentPresent = selectedContent != null;
        // Because && binds tighter than ||, this reads as right with no focusable content, or any
        // left move, and both return the list.
        if (direction == View.FOCUS_RIGHT && (!isSettingsContentPresent || !selectedContent.isFocusable()) ||
                direction == View.FOCUS_LEFT) {
            return settingItems;
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // hidden key sequence to display the device ID and the app build version
        if(bulildDetailsKeyEventCounter < 5 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events are counted; a down event of any other key sets the count back
            // to zero, so five play or play-pause presses must come without another key between
            // them.
            if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                bulildDetailsKeyEventCounter++;

                if(bulildDetailsKeyEventCounter >= 5) {
                    displayBuildDetails();
                }
            }
            else {
                bulildDetailsKeyEventCounter = 0;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Each hint is filled in and faded to full opacity only if its view exists in the inflated
     * layout.
     */
    private void displayBuildDetails() {
        TextView hintTextView = (TextView) findViewById(R.id.tv_device_id_hint);
        if(hintTextView != null) {
            hintTextView.setText("device ID: " + AppConsts.getDeviceId());
            hintTextView.animate().alpha(1);
        }

        hintTextView = (TextView) findViewById(R.id.version);
        if(hintTextView != null) {
            try {
                String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
                // Shows, for example, "v2.1 build 37" from the package's version name and code.
                hintTextView.setText(String.format("v%s build %d", versionName, versionCode));
                hintTextView.animate().alpha(1);
            }
            catch(PackageManager.NameNotFoundException nfe) {
                // If the package lookup fails, only the version hint stays hidden; the device ID
                // hint is unaffected.
                Log.e(TVSettingWidget.class.getSimpleName(), "Failed ot get package information");
            }
        }
    }

    /**
     * Adapter to set the setting screen items
     */
    public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {
        /**
         * Labels shown in the list: the optional account label first, then each category label in
         * upper case, in list order.
         */
        private ArrayList<String> categoryLabels = new ArrayList<>();
        private ArrayList<Category> categories;

        public SettingsItemAdapter(Context context, ArrayList<Category> sysSubCategories) {
            categories = sysSubCategories;

            // The account label comes first, which is why the selection listener subtracts the
            // label count difference from the position.
            if (AppConsts.isShowAcctLogin()) {
                categoryLabels.add(context.getResources().getString(R.string.account_management_label));
            }

            for (Category category : categories) {
                String label = category.getLabel();
                categoryLabels.add(label.toUpperCase());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_setting_list_items, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return categoryLabels.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String label = categoryLabels.get(position);
            holder.update(label);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView itemLabel;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLabel = (TextView) itemView.findViewById(R.id.settings_item_title);
            }

            public void update(String text) {
                itemLabel.setText(text);
            }
        }
    }
}
