/*
 * Drives the in-app purchase flow for one clip or one SKU on the mobile screens. load() records
 * the target and creates an InAppHandler with this object as its listener; the handler then calls
 * back onInitialized. That callback makes sure a store email exists, whether already stored, taken
 * from the external id or asked for in a dialog, before startFlow hands the SKUs to the handler.
 * Later callbacks show a SKU picker, start the chosen purchase, play the clip or open the category
 * screen after purchase, or report an error. All these callbacks share the activity, clip and sku
 * fields set by load, so load must run before any of them.
 */
package com.teltarix.firetv.mobile.inapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.commonlib.inapp.EmailValidationListener;
import com.cisco.infinitevideo.commonlib.inapp.GoogleInAppHandler;
import com.cisco.infinitevideo.commonlib.inapp.InAppHandler;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.legacy.player.InAppUI;
import com.teltarix.firetv.mobile.MobileCastActivity;
import com.teltarix.firetv.mobile.MobilePlayerActivity;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.widgets.dialog.MobileDialog;

import java.util.List;

public class MobileInApp implements InAppHandler.InAppHandlerListener {
    
    private static final String TAG = MobileInApp.class.getName();

    /**
     * Created afresh by each load call; startFlow and onActivityResult both use it, so neither
     * works before load.
     */
    InAppHandler        handler;
    /**
     * Set by the SKU overload of load and cleared by the clip overload, which decides what
     * startFlow offers; onSkuReadyForPurchase may replace it with the matching SKU of the clip.
     */
    private SkuGeneric  sku;
    private MovieClip   clip;
    private AbstractMobileActivity  activity;
    /**
     * The email prompt, kept so the submit handler can dismiss it before email verification
     * starts.
     */
    private AlertDialog dialog;
    
    /**
     * Created in onInitialized; promptForEmail builds its dialog through it, so the prompt can
     * only appear after initialization.
     */
    private MobileDialog  mDialog;
    
    /**
     * Returns true only when the active handler is a GoogleInAppHandler and that handler reports
     * the result as handled; any other handler type leaves the result to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (handler instanceof GoogleInAppHandler) {
            Log.d(TAG, "onActivityResult(): requestCode = " + requestCode + " resultCode = " + resultCode);
            handled = ((GoogleInAppHandler) handler).onPurchaseFinished(requestCode, resultCode, data);
        }
        return handled;
    }

    @Override
    public void onError(boolean quiet, String msg) {
        Log.d(TAG, "onError() msg = " + msg);
        activity.dismissProgress();
        if (!quiet) {
            ErrorUtils.displayError(activity, null, msg, new DialogInterface.OnClickListener() {
                boolean clicked = false;
                
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    clicked = true;
                    onInAppAborted();    
                }
            });
        } else  {
            onInAppAborted();
        }
    }

    @Override
    public void onPurchased() {
        Log.d(TAG, "onPurchased() sku = " + sku + " clip = " + clip);
        // With no clip the purchase was for a standalone SKU, so the category screen opens instead
        // of playback.
        if (clip != null) {
            // Playing a single clip, check its playback rights, start playing
            clip.loadStreamUrl(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    // Playback starts only when the stream URL call reports API success; any other
                    // result goes through the non-quiet error path, which shows the exception
                    // message and then aborts.
                    if (OmsObj.isApiSuccess(obj)) {
                        Log.d(TAG, "onPurchased() : Stream URL loaded, starting playback");
                        App.startVideo(activity, clip, true, false);
                    } else {
                        Log.d(TAG, "onPurchased() : Stream URL load failed");
                        MobileInApp.this.onError(false, fatal.getMessage());
                    }                            
                }
            });
        } else {
            App.startCategoryActivity(activity);
        }
    }

    @Override
    public void onInitialized() {
        Log.d(TAG, "onInitialized() starting in-app flow");
        mDialog = new MobileDialog(activity);
        checkForEmailAndStart();
    }

    @Override
    public void onSkuSelectionRequired(List<InAppHandler.InAppHandlerListener.PurchasableSku> list) {
    	
    	// Before load the activity is null and the store's list is ignored; otherwise the progress
    	// is hidden and the user picks from a dialog, whose selection calls purchaseSku on the
    	// chosen store entry.
    	if(this.activity != null) {
    		Log.d(TAG, "onSkuSelectionRequired() Size of list = " + list.size() );
    		activity.dismissProgress();
    		MobileSkuListDialog skuDialog = new MobileSkuListDialog(this.activity);
    		skuDialog.showSkuSelection(list);
    	}
    }

    @Override
    public void onSkuReadyForPurchase(InAppHandler.InAppHandlerListener.PurchasableSku sku) {
        // Finds the clip's SKU whose code equals the store SKU's code ignoring case and keeps it
        // in the sku field; with no clip, no SKU list or no match, the field is left as it was.
        if (sku != null && clip != null) {
            ContentSet originals = clip.getSkus(false);
            if (originals != null) {
                for (int i = 0; i != originals.count(); i++) {
                    SkuGeneric current = (SkuGeneric)originals.item(i);
                    if (current.getSku().equalsIgnoreCase((sku.getSKU()))) {
                        this.sku = current;
                        break;
                    }
                }
            }            
        }
        
        // The purchase itself uses the store entry passed in, not the field; posting to a Handler
        // on the current thread's looper runs it after this callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                sku.purchaseSku();
            }
        });
    }

    /**
     * Clip overload: clears any earlier SKU so startFlow offers the clip's own SKUs. Creating the
     * handler starts initialization, which ends in onInitialized.
     */
    public void load(MovieClip clip, AbstractMobileActivity activity) {
        Log.d(TAG, "load() clip = " + clip);
        
        this.activity           = activity;
        this.clip               = clip;
        this.sku                = null;
        
        handler = InAppHandler.create(this, activity, true);
    }

    /**
     * SKU overload: clears the clip, so startFlow offers only this SKU and onPurchased opens the
     * category screen instead of playing.
     */
    public void load(SkuGeneric sku, AbstractMobileActivity activity) {
        Log.d(TAG, "load() sku = " + sku);
        
        this.activity           = activity;
        this.clip               = null;
        this.sku                = sku;
        
        handler = InAppHandler.create(this, activity, true);    	
    }
	
	/**
	 * Chooses among three sources of the store email: a value already held, the external id
	 * (copied in and saved to preferences), or the prompt. Only the first two start the flow
	 * directly; the prompt starts it from its own buttons. An empty string counts as missing.
	 */
	public void checkForEmailAndStart() {
        final String inApp = AppConsts.getAppstoreEmail();
        
        if (inApp != null && !inApp.isEmpty()) {
            activity.showProgress(null, null);
            startFlow();
        } else if (AppConsts.getExternalId() != null && !AppConsts.getExternalId().isEmpty()) {
            
            AppConsts.setAppstoreEmail(AppConsts.getExternalId());
            PrefStore.setAppStoreEmail(AppConsts.getAppstoreEmail(), activity);
            
            activity.showProgress(null, null);
            startFlow();
            
        } else {
        	promptForEmail();
        }
	}
	
    /**
     * Relies on load having set either clip or sku; with sku null it offers the clip's SKUs
     * through clip.getSkus(true).
     */
    private void startFlow() {
        if (sku == null) {
            handler.start(clip.getSkus(true));
        } else {
            handler.start(sku.toContentSet());
        }
    }

    // Prompt for email. If provided then try to verify it
	private void promptForEmail() {
	    AlertDialog.Builder builder = mDialog.createDialogBuilder();
        builder.setTitle(R.string.inapp_email);
        View v = View.inflate(activity, R.layout.mobile_inapp_email_request, null);
        // The server option text replaces the layout's description only when it is present,
        // non-empty and not the literal word null in any letter case.
        final String desc = Channel.getInstance().getOptionString("inapp_store_new_account_username_prompt");
        if (desc != null && !desc.isEmpty() && !desc.equalsIgnoreCase("null")) {
            final TextView descriptionView = (TextView)v.findViewById(R.id.mobile_inapp_email_description);
            descriptionView.setText(desc);
        }
        final EditText emailInput = (EditText)v.findViewById(R.id.mobile_inapp_email);
        builder.setView(v);
        
        DialogInterface.OnClickListener submitHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface inputDialog, int which) {
                
                mDialog.hideKeyBoard(activity);
            	
                String email = emailInput.getText().toString();

                // if valid, we'll go and verify the email
            	if (AppConsts.isEmailValid(email)) {

                    // The email is saved before verification and cleared again if verification
                    // fails, so a later checkForEmailAndStart prompts again rather than reusing a
                    // rejected address.
                    AppConsts.setAppstoreEmail(email);
                    PrefStore.setAppStoreEmail(email, activity);
            		
            	    activity.showProgress(null, null);
            	    dialog.dismiss();
            		
            	    InAppUI.verifyEmail(activity, new EmailValidationListener() {
                        @Override
                        public void onEmailValidationPassed() {
                            startFlow();
                            activity.dismissProgress();
                        }
                        @Override
                        public void onEmailValidationFailed() {
                            AppConsts.setAppstoreEmail(null);
                            PrefStore.setAppStoreEmail(null, activity);
                            activity.dismissProgress();
                            InAppUI.displayEmailValidationFailed(activity, clip);
                        }
                    });

            	// if invalid, we'll display alert and ask again
            	} else {
            	    ErrorUtils.displayError(activity, null, activity.getString(R.string.inapp_invalid_email), new DialogInterface.OnClickListener() {
            	    	boolean dismissed = false;
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The flag keeps a repeated click on the error dialog from opening
                            // more than one new prompt.
                            if (!dismissed) {
                                dismissed = true;
                                checkForEmailAndStart();    
                            }
                        }
            	    });
            	}
                
            }
        };

        
        // Skip starts the flow without setting any email; the button is added only when skipping
        // is not disabled.
        DialogInterface.OnClickListener skipHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                activity.showProgress(null, null);
                startFlow();
                mDialog.hideKeyBoard(activity);
            }
        };

        
        // The cancel button and the cancel listener below do the same cleanup, and both abort the
        // flow.
        DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                emailInput.clearFocus();
                mDialog.hideKeyBoard(activity);
            	emailInput.clearFocus();
                onInAppAborted();

            }
        };

        builder.setPositiveButton(R.string.confirm, submitHandler);
        if(!AppConsts.isDisableSkipEmailReg())
        	builder.setNeutralButton(R.string.vmap_skip, skipHandler);
        builder.setNegativeButton(R.string.cancel, cancelHandler);
        // Only a cancel (back or outside the dialog) aborts; submit and skip go on with the flow.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                emailInput.clearFocus();
                mDialog.hideKeyBoard(activity);
            	emailInput.clearFocus();
                onInAppAborted();
            }
        });
        dialog = mDialog.createDialog(builder);
        // Width is capped to the shared maximum dialog width while height follows the content.
        dialog.getWindow().setLayout(UIUtils.getMaxDialogWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Posting defers the finish until the current callback, such as a dialog click, has returned.
     */
    private void onInAppAborted() {
        // Only player screens are closed
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof MobilePlayerActivity
                    ||  activity instanceof MobileCastActivity) {
                    activity.finish();
                }
            }
        });
    }

}
