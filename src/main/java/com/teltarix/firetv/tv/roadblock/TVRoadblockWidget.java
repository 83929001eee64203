/*
 * Builds the offer screen: a horizontal grid of full-screen subscription pages, a "Subscription
 * Package n of m" label and four buttons (subscribe, browse, sign in, restore). init must run once
 * after construction, because it picks the SKUs, inflates the layout, applies configurable button
 * titles, wires the listeners and shows the first page. mPosition is the 1-based current page,
 * shared by focusSearch, updateSkuInformation and the purchase listener. Left or right focus moves
 * change it and scroll the grid. The selected page loads its background image with Picasso while
 * the host activity shows progress, which is dismissed when the load succeeds or fails.
 */
package com.teltarix.firetv.tv.roadblock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractInfiniteVideoActivity;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.tv.TVContentActivity;
import com.teltarix.firetv.tv.TVRoadBlockActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TVRoadblockWidget extends LinearLayout {
    private ImageView appLogoImageView;
    private TextView subscripLabel;
    private HorizontalGridView bgGridView;
    private Button subscribeBtn;
    private Button browseContentBtn;
    private Button signInBtn;
    private Button restorePurBtn;
    private View view;
    private static final String TAG = TVRoadblockWidget.class.getName();
    /**
     * Null until init runs, so the adapter, focusSearch and the click listeners all depend on init
     * having been called.
     */
    private ArrayList<SkuGeneric> skusList;

    /**
     * 1-based, so the grid index is mPosition - 1. It stays between 1 and skusList.size(), and
     * stays 1 when the list is empty.
     */
    private int mPosition = 1;

    public TVRoadblockWidget(Context context) {
        super(context);
    }

    public TVRoadblockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRoadblockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final MovieClip toPurchase) {
        // With no clip, the app-wide SKUs are offered. Otherwise only the clip's own SKUs are
        // offered, copied out of its ContentSet and cast to SkuGeneric one by one.
        if(toPurchase == null) {
            this.skusList = Channel.getInstance().getApplicationSkus(true, false, true);
        } else {
            this.skusList = new ArrayList<>();
            ContentSet skus = toPurchase.getSkus(true);
            for(int i = 0; i != skus.count(); i ++) {
                skusList.add((SkuGeneric)skus.item(i));
            }
        }
        // Inflating with this as root attaches the layout to the widget, and the call returns the
        // root, so view is this widget.
        view = LayoutInflater.from(getContext()).inflate(R.layout.tv_roadblock_widget, this);

        subscripLabel = (TextView) view.findViewById(R.id.subscription_pack);
        bgGridView = (HorizontalGridView) view.findViewById(R.id.tv_sku_horizontal_grid_view);

        bgGridView.setAdapter(new Adapter());

        bgGridView.setOnChildViewHolderSelectedListener(new SelectedChildListener());
        // The grid itself never takes focus. Pages change only through mPosition in focusSearch,
        // never through grid navigation.
        bgGridView.setFocusable(false);

        subscribeBtn = (Button) view.findViewById(R.id.subscribe_option_button);
        browseContentBtn = (Button) view.findViewById(R.id.browse_content_button);
        signInBtn = (Button) view.findViewById(R.id.sign_in_button);
        restorePurBtn = (Button) view.findViewById(R.id.restore_purchase_button);

        // Each title override is applied only when the option is non-null, non-empty and not the
        // literal text "null". Otherwise the button keeps its layout text.
        String btnTitle = Channel.getInstance().getOptionString("offer_page_button_subscribe_title");
        if(btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            subscribeBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_browsecontent_title");
        if(btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            browseContentBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_signin_title");
        if(btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            signInBtn.setText(btnTitle);
        }

        btnTitle = Channel.getInstance().getOptionString("offer_page_button_restorepurcahse_title");
        if(btnTitle != null && !btnTitle.isEmpty() && !"null".equals(btnTitle)) {
            restorePurBtn.setText(btnTitle);
        }
        // Browse is hidden when a specific clip is being bought. Sign in is hidden once the user
        // is logged in.
        if(toPurchase != null) {
            browseContentBtn.setVisibility(View.GONE);
        }
        if(Channel.getInstance().hasLoggedIn()){
            signInBtn.setVisibility(View.GONE);
        }
        // Runs after all views are assigned, because updateSkuInformation uses bgGridView and
        // subscripLabel.
        setupBtnListeners(toPurchase);
        updateSkuInformation();
    }

    /**
     * launchContent is only passed on to focusOnUserAccount by the sign-in button, and may be
     * null.
     */
    public void setupBtnListeners(final MovieClip launchContent) {
        subscribeBtn.setOnFocusChangeListener(new ButtonFocusHandler(subscribeBtn));
        browseContentBtn.setOnFocusChangeListener(new ButtonFocusHandler(browseContentBtn));
        signInBtn.setOnFocusChangeListener(new ButtonFocusHandler(signInBtn));
        restorePurBtn.setOnFocusChangeListener(new ButtonFocusHandler(restorePurBtn));

        browseContentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AbstractInfiniteVideoActivity)getContext()).dismissProgress();
                // NEW_TASK together with CLEAR_TASK replaces the whole task's back stack with the
                // content screen.
                Intent intent = new Intent(App.getsCurrentActivity(), TVContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.getsCurrentActivity().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
            }
        });
        // Subscribe buys the shown subscription; Restore looks for any of the page's in the store.
        OnClickListener purchase = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchasing needs a TVRoadBlockActivity host and at least one SKU. For subscribe,
                // subList(mPosition - 1, mPosition) is a one-element copy; with mPosition 2 it is
                // subList(1, 2), the second SKU. The second argument is true only for restore.
                if (getContext() instanceof TVRoadBlockActivity && !skusList.isEmpty()) {
                    ((TVRoadBlockActivity) getContext()).purchase(v == restorePurBtn ? skusList : new ArrayList<>(skusList.subList(mPosition - 1, mPosition)), v == restorePurBtn);
                }
            }
        };
        subscribeBtn.setOnClickListener(purchase);
        restorePurBtn.setOnClickListener(purchase);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if the user is already logged in or the host is not an
                // AbstractTVActivity. Otherwise progress is dismissed before moving to the account
                // screen.
                if(!Channel.getInstance().hasLoggedIn() && getContext() instanceof AbstractTVActivity) {
                    ((AbstractInfiniteVideoActivity)getContext()).dismissProgress();
                    ((AbstractTVActivity)getContext()).focusOnUserAccount(launchContent);
                }
            }
        });

    }

    /**
     * Scrolls the grid to the current page and refreshes the label; with 3 SKUs and mPosition 2 it
     * selects index 1 and shows "Subscription Package 2 of 3". With an empty list, neither the
     * grid nor the label is touched.
     */
    public void updateSkuInformation() {
        if(!skusList.isEmpty()) {
            bgGridView.setSelectedPositionSmooth(mPosition - 1);
            subscripLabel.setVisibility(VISIBLE);
            subscripLabel.setText("Subscription Package " + mPosition + " of " + skusList.size());
        }
    }

    // Left/right focus moves page through the subscription packages.
    @Override
    public View focusSearch(final View focused, final int direction) {
        // mPosition is clamped at both ends. With 3 SKUs and mPosition 3, a right move leaves it
        // at 3.
        if(direction == View.FOCUS_RIGHT) {
            if(mPosition < skusList.size()) {
                mPosition++;
            }
        } else if(direction == View.FOCUS_LEFT) {
            if(mPosition > 1) {
                mPosition--;
            }
        }
        // Runs on every focus search, up and down included, which simply reselects the same page.
        updateSkuInformation();
        // The normal focus result is still returned, so focus keeps moving between the buttons.
        return super.focusSearch(focused, direction);
    }

    /**
     * One page per SKU, backed directly by skusList.
     */
    public class Adapter extends RecyclerView.Adapter<SkuImageViewHolder> {
        public SkuImageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_sku_image_item, parent, false);
            // Every page is as large as the screen, so the grid shows exactly one page at a time.
            view.getLayoutParams().width = (int)UIUtils.getScreenWidth();
            view.getLayoutParams().height = (int)UIUtils.getScreenHeight();
            return new SkuImageViewHolder(view);
        }

        public void onBindViewHolder(SkuImageViewHolder holder, int position) {
            holder.setSkuData(skusList.get(position));
        }

        /**
         * Returning the position as the view type means a holder is only ever reused for its own
         * position, which lets setSkuData skip a rebind of the same SKU.
         */
        public int getItemViewType(int position) {
            return position;
        }

        public int getItemCount() {
            return skusList.size();
        }
    }

    /**
     * The holder is itself the Picasso callback for its own background load. imageLoaded tells the
     * selection listener whether to show progress again.
     */
    private class SkuImageViewHolder extends RecyclerView.ViewHolder implements Callback {
        private TextView roadblockAppTitle;
        private TextView skuDescription;
        private TextView skuPricing;
        private ImageView skuImageBackground;
        private SkuGeneric skuGeneric;
        private boolean imageLoaded = false;

        public SkuImageViewHolder(final View item) {
            super(item);
            appLogoImageView = (ImageView) item.findViewById(R.id.app_roadblock_imageview);
            roadblockAppTitle = (TextView) item.findViewById(R.id.app_roadblock_title);
            skuDescription = (TextView) item.findViewById(R.id.roadblock_descrip_textview);
            skuPricing = (TextView) item.findViewById(R.id.sku_pricing);
            skuImageBackground = (ImageView) item.findViewById(R.id.sku_image_background);
        }

        public void setSkuData(SkuGeneric sku) {

            // Binding the SKU already shown is a no-op, so its image is not reloaded.
            if(sku.equals(skuGeneric))
                return;

            appLogoImageView.setImageDrawable(null);
            // The background is the SKU's image, else the default SKU background. If that is also
            // empty or "null", the default app background is used and the logo, title, description
            // and price are shown over it; otherwise they are hidden so that only the image shows.
            String bgUrl = sku.getFullScreenImageUrl();
            if(bgUrl == null || bgUrl.equals("null")) {
                bgUrl = AppConsts.getDefaultSkuBackground();
            }
            roadblockAppTitle.setText(AppConsts.APP_TITLE);
            skuDescription.setText(sku.getDescription());
            skuPricing.setText(sku.getPrice());
            if(!bgUrl.equals("null") && !bgUrl.isEmpty()) {
                appLogoImageView.setVisibility(View.INVISIBLE);
                roadblockAppTitle.setVisibility(View.INVISIBLE);
                skuDescription.setVisibility(View.INVISIBLE);
                skuPricing.setVisibility(View.INVISIBLE);
            } else {
                bgUrl = AppConsts.getDefaultAppBackground();
                appLogoImageView.setVisibility(View.VISIBLE);
                roadblockAppTitle.setVisibility(View.VISIBLE);
                skuDescription.setVisibility(View.VISIBLE);
                skuPricing.setVisibility(View.VISIBLE);
            }

            imageLoaded = false;
            // The load starts only for the page the grid currently has selected, and only when the
            // host can show progress. Other pages keep imageLoaded false.
            if(bgUrl != null && !bgUrl.isEmpty() && bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity) {
                ((AbstractInfiniteVideoActivity)getContext()).showProgress(null, null);
                // The image is resized to the screen size before it is placed in
                // skuImageBackground, with this holder receiving the result.
                Picasso.with(getContext()).load(bgUrl).resize((int) UIUtils.getScreenWidth(), (int)UIUtils.getScreenHeight()).into(skuImageBackground, this);
            }
        }

        /**
         * Progress is dismissed only if this page is still the selected one, so a late load for
         * another page does not hide progress for the current one.
         */
        public void onSuccess() {
            imageLoaded = true;
            if(bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity){
                ((AbstractInfiniteVideoActivity)getContext()).dismissProgress();
            }
        }

        /**
         * A failed load also counts as loaded, so the selection listener will not show progress
         * again for this page.
         */
        public void onError() {
            imageLoaded = true;
            if(bgGridView.getSelectedPosition() == getAdapterPosition() && getContext() instanceof AbstractInfiniteVideoActivity){
                ((AbstractInfiniteVideoActivity)getContext()).dismissProgress();
            }
        }
    }

    /**
     * A focused button scales to 1.1 and takes the highlight colours; an unfocused button returns
     * to 1.0 and the normal colours.
     */
    private class ButtonFocusHandler implements View.OnFocusChangeListener {
        private final Button button;

        ButtonFocusHandler(final Button button) {
            this.button = button;
        }

        public void onFocusChange(final View v, final boolean hasFocus) {
            // The selector drawable is fetched on every change and tinted with SRC mode, which
            // replaces its colours with the configured one.
            final Drawable shape = getResources().getDrawable(R.drawable.tv_offer_page_button_highlight_selector);
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f);
                shape.setColorFilter(UIUtils.getOfferPageButtonHighlightColor(), PorterDuff.Mode.SRC);
                button.setBackground(shape);
                button.setTextColor(UIUtils.getOfferPageButtonTitleHighlightColor());
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f);
                shape.setColorFilter(UIUtils.getOfferPageButtonBgColor(), PorterDuff.Mode.SRC);
                button.setBackground(shape);
                button.setTextColor(UIUtils.getOfferPageButtonTitleColor());
            }
        }
    }

    /**
     * On every selection change, any progress is hidden first. It is shown again only if the newly
     * selected page's image has not finished loading.
     */
    private class SelectedChildListener extends OnChildViewHolderSelectedListener {
        @Override
        public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            if(child != null && child instanceof SkuImageViewHolder && getContext() instanceof AbstractInfiniteVideoActivity) {
                ((AbstractInfiniteVideoActivity)getContext()).dismissProgress();
                final SkuImageViewHolder skuHolder = (SkuImageViewHolder)child;
                if(!skuHolder.imageLoaded)
                    ((AbstractInfiniteVideoActivity)getContext()).showProgress(null, null);
            }
        }
    }
}
