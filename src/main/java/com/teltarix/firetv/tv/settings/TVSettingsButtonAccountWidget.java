/*
 * Shows the account part of the settings screen: a greeting and a single button whose text and
 * action depend on whether the user is logged in. The text is chosen once in init from Channel's
 * login state, the AdobePass mode and a server option string. A click when logged out asks the
 * hosting AbstractTVActivity to focus its user account screen; otherwise it asks for confirmation
 * and then logs out. doLogOut restarts the app after a successful Channel logout, first running
 * the Access Enabler logout flow when provider sign-in is in use without clientless mode.
 */
package com.teltarix.firetv.tv.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractTVActivity;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;

/**
 * Handles the settings content only for the account section
 */
public class TVSettingsButtonAccountWidget extends FrameLayout {
    private Button acctButton;
    private TextView userGreetingTextView;

    public TVSettingsButtonAccountWidget(Context context) {
        super(context);
        init(context);
    }

    public TVSettingsButtonAccountWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVSettingsButtonAccountWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sends focus moving right to the account button
     *
     * @param focused   currently focus view
     * @param direction direction
     * @return view variable
     */
    @Override
    public View focusSearch(View focused, int direction) {
        if (direction == View.FOCUS_RIGHT) {
            return acctButton;
        }
        return super.focusSearch(focused, direction);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tv_setting_button_account_widget, this, true);
        // Focusable so that selecting this widget can pass focus straight on to the button through
        // the focus listener below.
        setFocusable(true);

        acctButton = (Button) findViewById(R.id.signin_button);
        userGreetingTextView = (TextView) findViewById(R.id.greeting_textview);
        acctButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Grows the button by 5% while it has focus and restores its size when focus
                    // leaves.
                    acctButton.animate().scaleX(1.05f).scaleY(1.05f);
                } else {
                    acctButton.animate().scaleX(1.00f).scaleY(1.00f);
                }
            }
        });
        // pass focus on to the account button when this widget gets focus
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    acctButton.requestFocus();
                }
            }
        });

        // The button text reflects the login state at construction; the settings widget builds a
        // new instance each time the account row is selected.
        if (Channel.getInstance().hasLoggedIn()) {
            if(!AdobePassClientless.isAdobePassAuth()) {
                userGreetingTextView.setVisibility(View.VISIBLE);
                // Greeting uses the app store email and is shown only for a logged-in user who is
                // not signed in through AdobePass.
                userGreetingTextView.setText("Welcome " + AppConsts.getAppstoreEmail());
            }

            String strSignin = Channel.getInstance().getOptionString("offer_page_button_signout_title");
            // Uses the server's sign-out title unless it is null, empty or the literal text
            // "null", in which case the local string is used.
            if (strSignin != null && !strSignin.isEmpty() && !"null".equals(strSignin)) {
                acctButton.setText(strSignin);
            } else {
                acctButton.setText(getResources().getString(R.string.signed_out_prompt));
            }
        } else {
            // user not logged in
            if(AdobePassClientless.isAdobePassAuth()) {
                acctButton.setText(context.getText(R.string.signin_activate));
            }
            else {
                acctButton.setText(context.getText(R.string.signin_email_button));
            }
        }

        acctButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again at click time, not taken from the text chosen in
                // init.
                if (!Channel.getInstance().hasLoggedIn() && getContext() instanceof AbstractTVActivity) {
                    ((AbstractTVActivity) getContext()).focusOnUserAccount(null);
                } else {
                    showConfirmLogoutDialog();
                }
            }
        });
    }

    private void doLogOut() {
        Channel.getInstance().logOut(getContext(), new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
                if (OmsObj.isApiSuccess(result)) {
                    // The app restarts only on a successful logout; a failure leaves everything as
                    // it is. A provider's sign-in through the Access Enabler ends first.
                    if (AdobePassClientless.isAdobePassAuth() && !AdobePassClientless.isAdobepassClientless()) {
                        App.getsAdobePassSdk().logoutFlow(getContext(), new AccessEnablerManager.OnAccessEventListener() {
                            @Override
                            public void onAccessEvent(boolean success, int operation, Exception fatal) {
                                // The restart follows the provider logout callback whatever its
                                // success flag.
                                App.restartApp();
                            }
                        });
                    } else {
                        App.restartApp();
                    }
                }
            }
        });
    }

    private void showConfirmLogoutDialog() {
        // Without an AbstractTVActivity to show the dialog, the logout runs at once with no
        // confirmation.
        if (getContext() instanceof AbstractTVActivity) {
            AbstractTVActivity activity = (AbstractTVActivity) getContext();
            activity.showConfirmationDialog(R.string.logout_confirm, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLogOut();
                }
            });
        } else {
            doLogOut();
        }
    }
}
