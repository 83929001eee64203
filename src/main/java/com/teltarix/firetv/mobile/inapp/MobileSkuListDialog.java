/*
 * Shows lists of SKUs in a dialog for three uses: browsing available SKUs and requesting a
 * purchase through the activity, viewing purchased SKUs read-only, and choosing among the store's
 * purchasable SKUs during an in-app flow. Each public method gathers a list of application SKUs
 * and passes it, with a title and an optional selection listener, to show. show builds the dialog,
 * sizes it and wires row taps to the listener. A null listener gives a read-only list with an OK
 * button; a listener gives a selectable list with Cancel. Rows come from an inner adapter that
 * loads each SKU image with Picasso and formats its price and term.
 */
package com.teltarix.firetv.mobile.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.R;
import com.teltarix.firetv.legacy.subscription.InAppSkuCache;
import com.teltarix.firetv.legacy.subscription.SubscriptionCardAdapter;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.dialog.MobileDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileSkuListDialog {
    private static final String                 TAG = MobileSkuListDialog.class.getName();

    private AbstractMobileActivity              activity;
    /**
     * Tile width computed by show and read by the adapter's rows to size their images, so show
     * sets it before any row is built.
     */
    private int width = 0;
    
    /**
     * Callback for a tapped row; show calls it with the SKU at the tapped position and then
     * dismisses the dialog.
     */
    private interface MobileSkuListDialogSelectionListener {
        void onSkuSelected(SkuGeneric sku);
    }
    
    public MobileSkuListDialog(AbstractMobileActivity activity) {
        this.activity           = activity;
    }
    
    /**
     * The SKU list arrives asynchronously from the cache; the dialog opens in its callback, and a
     * selection hands the SKU to the activity's requestPurchase.
     */
    public void showAvailableSkus() {
        InAppSkuCache.getInstance().getAvailableSkus(
                activity,
                new InAppSkuCache.InAppSKUResultMonitor() {
                    @Override
                    public void onResult(List<SkuGeneric> filterdSkus) {
                        show(activity.getString(R.string.inapp_mobile_list_header), filterdSkus, new MobileSkuListDialogSelectionListener() {
                            @Override
                            public void onSkuSelected(SkuGeneric sku) {
                                activity.requestPurchase(sku);
                            }
                        });
                    }
                });

    }
    
    public void showPurchasedSkus() {
        // No listener is passed, so the list is read-only: rows ignore taps and only an OK button
        // closes it.
        List<SkuGeneric> purchased = Channel.getInstance().getApplicationSkus(true, true, false);
        show(activity.getString(R.string.subscriptions_yours), purchased, null);
    }


    public void showSkuSelection(List<InAppHandler.InAppHandlerListener.PurchasableSku> purchasableSkus) {
        final List<SkuGeneric> applicationSkus = new ArrayList<SkuGeneric>(Channel.getInstance().getApplicationSkus(true, true, true));
        Map<SkuGeneric, InAppHandler.InAppHandlerListener.PurchasableSku> map = new HashMap<SkuGeneric, InAppHandler.InAppHandlerListener.PurchasableSku>();
        List<SkuGeneric> skus = new ArrayList<SkuGeneric>();

        // Match the store's SKUs to the application SKUs, so the list shows the application's
        // info and each entry still purchases through the store
        for (InAppHandler.InAppHandlerListener.PurchasableSku purchasableSku : purchasableSkus) {
            // Each store entry is compared, ignoring case, with every application SKU; a store SKU
            // with no application match is left out of the list, and each match adds one list
            // entry.
            for (SkuGeneric s : applicationSkus) {
                if (s.getSku().equalsIgnoreCase(purchasableSku.getSKU())) {
                    map.put(s, purchasableSku);
                    skus.add(s);
                }
            }
        }
        show(activity.getString(R.string.subscriptions), skus, new MobileSkuListDialogSelectionListener() {
            @Override
            public void onSkuSelected(SkuGeneric sku) {
                // Looks up the store entry recorded for the tapped application SKU and starts its
                // purchase.
                map.get(sku).purchaseSku();
            }
        });
    }

    /**
     * Hides any progress indicator first, then shows either the list or, for a null or empty list,
     * an error dialog with no click handler.
     */
    private void show(String title, final List<SkuGeneric> skus, final MobileSkuListDialogSelectionListener listener) {
        Log.d(TAG, "onSkuSelectionRequired() Size of list = " + skus.size());
        AlertDialog dialog;
        Log.d(TAG, "onSkuSelectionRequired() Size of list = " + skus.size());

        // One card per row gives the tile width used both for the dialog window and, through the
        // width field, for each row's image.
        int count = UIUtils.getCardCount(activity, 1, 1);
        width = UIUtils.getTileCardWidth(activity, count);
        
        activity.dismissProgress();
        if (skus != null && !skus.isEmpty()) {
            MobileDialog helper = new MobileDialog(activity);
            AlertDialog.Builder builder = helper.createDialogBuilder();

            if (listener == null) {
                builder.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            final SkuListAdaptor adapter = new SkuListAdaptor(activity, skus, listener != null);

            builder.setTitle(title);

            // Taps are ignored when there is no listener, so a read-only list stays open until OK
            // is pressed.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onSkuSelected(skus.get(which));
                        dialog.dismiss();
                    }
                    
                }
            });
     
            dialog = helper.createDialog(builder);
            dialog.getListView().setVerticalFadingEdgeEnabled(true);
            dialog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            dialog.getListView().setVerticalScrollBarEnabled(false);
            dialog.getListView().setFooterDividersEnabled(false);
            dialog.getListView().setHeaderDividersEnabled(false);
            // The read-only list gets a transparent selector, so tapping a row shows no highlight.
            if (listener == null) {
                dialog.getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
            }

            // Measuring with 0, 0 means an unspecified size, so the views report their natural
            // dimensions.
            dialog.getWindow().getDecorView().measure(0, 0);
            // Height is estimated as the first row's height times the row count and capped at 60
            // percent of the screen height. For example, 5 rows of 300 px give 1500; on a 2000 px
            // screen that exceeds 1200, so the window height is set to 1200, while a shorter list
            // wraps its content.
            if (adapter.getCount() > 0) {
                View item = adapter.getView(0, null, null);
                item.measure(0,0);
                int totalHeight = item.getMeasuredHeight() * adapter.getCount();
                double maxHeight = UIUtils.getScreenHeight() * 0.60;
                if(totalHeight > maxHeight){
                    dialog.getWindow().setLayout(width, (int) maxHeight);
                }else{
                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            dialog.show();
            
            // AlertDialog buttons can be fetched only after show, so their text and white color
            // are set here; only the one button added to the builder is touched.
            if (listener == null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.str_OK);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);                
            } else {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.cancel);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);                                
            }
        } else {
            ErrorUtils.displayError(activity, null, activity.getString(R.string.inapp_product_no_skus), null);
        }
    }

    /**
     * Fallback for a missing or failed image: the placeholder fills the image view and the logo
     * view is shown on top of it.
     */
    private static void loadDefaultImage(Activity activity, ImageView imageView, ImageView logoView) {
        logoView.setVisibility(View.VISIBLE);
        Picasso.with(activity).load(R.drawable.place_holder).into(imageView);
        Picasso.with(activity).load(R.drawable.logo).into(logoView);
    }
    
    /**
     * Builds the row's price label from the currency symbol, the price and a term chosen by
     * duration type: 2 is a day, 3 a week, and 4 counts months, where duration 1 reads as a month,
     * 12 as a year, and any other count as that number followed by / Months. Any other type adds
     * no term. For example, currency code USD, price 4.99, type 4 and duration 12 give the USD
     * symbol for the default locale, a space, then 4.99 / Year.
     */
    private String getBuyButtonText(SkuGeneric skuGeneric){
        String term = "";
        StringBuilder sb = new StringBuilder();
        
        if("2".equals(skuGeneric.getDuration_type())){
            term = " / Day";
        }else if("3".equals(skuGeneric.getDuration_type())){
            term = " / Week";
        }else if("4".equals(skuGeneric.getDuration_type())){
            if("1".equals(skuGeneric.getDuration())){
                term = " / Month";
            }else if("12".equals(skuGeneric.getDuration())) {
                term = " / Year";
            }else{
                term = skuGeneric.getDuration() + " / Months";
            }
        }
        
        // An unknown currency code makes Currency.getInstance throw IllegalArgumentException; it
        // is logged and the label starts with an empty symbol. A null or empty price replaces the
        // whole label with the no-price text, term included.
        if(skuGeneric.getPrice() != null && !"".equals(skuGeneric.getPrice())){
            String currency = "";            
            if(skuGeneric.getCurrency() != null){
              try {
                currency = Currency.getInstance(skuGeneric.getCurrency()).getSymbol();
              } catch (IllegalArgumentException e) {
                Log.e(SubscriptionCardAdapter.class.getName(), "Could not determine currency symbol [" + skuGeneric.getCurrency() + "]");
              }
            }            
            sb.append(currency).append(" ").append(skuGeneric.getPrice()).append(term);
        }else{
            sb.append(activity.getString(R.string.no_price));
        }        
        return sb.toString();
    }

    /**
     * Row adapter over the SKU list; getView is called by the dialog's list and also once by
     * show's height estimate.
     */
    private class SkuListAdaptor extends ArrayAdapter<SkuGeneric> {
        private final boolean   allowSelection;
         
        public SkuListAdaptor(Context context, List<SkuGeneric> objects, boolean allowSelection) {
            // Resource id 0 is passed because getView inflates its own layout instead of relying
            // on the base class.
            super(context, 0, objects);
            this.allowSelection = allowSelection;
        }

        
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // inflate the layout
                convertView             = activity.getLayoutInflater().inflate(R.layout.mobile_inapp_sku_list_item, null);
            }
            
            ImageView image = (ImageView)convertView.findViewById(R.id.mobile_sku_item_image);
            ImageView logo = (ImageView)convertView.findViewById(R.id.mobile_sku_item_image_logo);

            convertView.getPaddingLeft();
            
            // Image width is the tile width minus four times the margin dimension, for example
            // 1000 - 4 × 16 = 936 px, and its height is derived from that width.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = MobileSkuListDialog.this.width - (int) activity.getResources().getDimension(R.dimen.mobile_details_desc_margin) * 4;
            params.height = (int) UIUtils.calculateSKUHeight(params.width);
            image.setLayoutParams(params);

            TextView  title  				= (TextView)convertView.findViewById(R.id.mobile_sku_list_item_title);
            TextView  description       	= (TextView)convertView.findViewById(R.id.mobile_sku_list_item_description);
            TextView  priceLabel    		= (TextView)convertView.findViewById(R.id.mobile_sku_price_lbl);

            SkuGeneric sku          		= getItem(position);
            
            
            // A recycled row may still hold the previous SKU's picture and a visible logo, so both
            // are reset before the new image loads.
            image.setImageDrawable(null);
            logo.setVisibility(View.GONE);
            
            // load placeholder if url empty or if result is error
            if (sku.getImage_url() != null && !sku.getImage_url().isEmpty()) {
                Picasso.with(activity).load(sku.getImage_url()).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                    
                    }
            
                    @Override
                    public void onError() {
                        loadDefaultImage(activity, image, logo);
                    }
                });
            } else {
                loadDefaultImage(activity, image, logo);
            }
            
            title.setText(sku.getTitle());
            description.setText(sku.getDescription());
            // The label text follows the format rules of getBuyButtonText, including the no-price
            // case.
            priceLabel.setText(getBuyButtonText(sku));
            
            return convertView;
        }
    }

}
