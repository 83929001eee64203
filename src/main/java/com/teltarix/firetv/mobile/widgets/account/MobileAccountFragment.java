/*
 * Account screen: with no user logged in it shows an email and password form, otherwise the
 * account id and a logout button. Purchase and subscription buttons appear only when the channel
 * reports matching SKUs. One button is added per system category passed to setSystemCategories,
 * each opening that category. A successful login either fetches entitlements and plays the clip
 * from setLaunchContent or restarts the app, and a failure shows an error dialog. update is the
 * one place that syncs visibility with channel state, and it returns early before the view exists.
 */
package com.teltarix.firetv.mobile.widgets.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.AbstractMobileActivity;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;
import com.teltarix.firetv.mobile.inapp.MobileSkuListDialog;

import java.io.IOException;
import java.util.ArrayList;

public class MobileAccountFragment extends AbstractMobileFragment implements View.OnClickListener {
    private static final String STATE_TAG_CATEGORY_LIST = "ACCOUNT_CATEGORY_LIST";
    private static final String STATE_TAG_LAUNCH_CONTENT_ID = "ACCOUNT_LAUNCH_CONTENT_ID";

    /**
     * System categories shown as buttons; null until setSystemCategories runs or a bundle restores
     * it.
     */
    private ArrayList<Category> categoryList;
    private View view;
    private TextView userEmailView;
    private EditText userName;
    private EditText password;
    private Button closeButton;
    private Button loginButton;
    private Button logoutButton;
    private Button subscriptionsButton;
    private Button purchaseButton;
    private LinearLayout buttonContainer;
    private View buttonSpacer;
    /**
     * Clip to play after a successful login; when null, a successful login restarts the app
     * instead.
     */
    private MovieClip launchContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Read from any non-null bundle without a key check, so either value may come back
            // null if it was not saved.
            categoryList = savedInstanceState.getParcelableArrayList(STATE_TAG_CATEGORY_LIST);
            launchContent = savedInstanceState.getParcelable(STATE_TAG_LAUNCH_CONTENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_account_fragment, container, false);

        UIUtils.updateBackground(view, getActivity());

        closeButton = (Button) view.findViewById(R.id.mobile_login_close_btn);
        closeButton.setOnClickListener(this);

        // The close button is wired but hidden, so its branch in onClick is reachable only once
        // the button is shown.
        closeButton.setVisibility(View.GONE);

        loginButton = (Button) view.findViewById(R.id.mobile_login_btn);
        loginButton.setOnClickListener(this);

        logoutButton = (Button) view.findViewById(R.id.mobile_logout_btn);
        logoutButton.setOnClickListener(this);

        purchaseButton = (Button) view.findViewById(R.id.mobile_purchase_btn);
        purchaseButton.setOnClickListener(this);

        subscriptionsButton = (Button) view.findViewById(R.id.mobile_subscriptions_btn);
        subscriptionsButton.setOnClickListener(this);

        userName = (EditText) view.findViewById(R.id.mobile_login_email);
        password = (EditText) view.findViewById(R.id.mobile_login_password);
        userEmailView = (TextView) view.findViewById(R.id.mobile_login_user_email);

        buttonContainer = (LinearLayout) view.findViewById(R.id.mobile_account_buttons);
        buttonSpacer = view.findViewById(R.id.mobile_account_button_spacer);

        // launchContent is restored only together with the category list, matching how
        // onSaveInstanceState writes them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_TAG_CATEGORY_LIST)) {
                categoryList = savedInstanceState.getParcelableArrayList(STATE_TAG_CATEGORY_LIST);
                launchContent = savedInstanceState.getParcelable(STATE_TAG_LAUNCH_CONTENT_ID);
            }
        }

        // Syncs visibility now that all views are bound; earlier update calls returned early.
        update();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(1));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // launchContent is written only alongside a non-null category list.
        if (categoryList != null) {
            outState.putParcelableArrayList(STATE_TAG_CATEGORY_LIST, categoryList);
            outState.putParcelable(STATE_TAG_LAUNCH_CONTENT_ID, launchContent);
        }
    }

    @Override
    public void onDestroyView() {
        // Before the views go, hides the soft keyboard through whichever view in the activity
        // holds focus, such as the email or password field; with no focused view nothing is
        // hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        closeButton.setOnClickListener(null);
        super.onDestroyView();
    }

    // View.OnClickListener
    @Override
    public void onClick(View v) {
        // Dispatches by view id against the fragment's own buttons; a click from any other view
        // has no effect.
        if (v.getId() == closeButton.getId()) {
            getFragmentManager().popBackStack();
        }
        else if (v.getId() == loginButton.getId()) {
            doLogIn();
        }
        else if (v.getId() == logoutButton.getId()) {
            doLogout();
        }
        else if (v.getId() == purchaseButton.getId()) {
            // Purchase and subscriptions each open a new MobileSkuListDialog bound to the hosting
            // activity, which must be an AbstractMobileActivity for this cast, calling
            // showAvailableSkus or showPurchasedSkus respectively.
            MobileSkuListDialog dialog = new MobileSkuListDialog((AbstractMobileActivity)getActivity());
            dialog.showAvailableSkus();
        }
        else if (v.getId() == subscriptionsButton.getId()) {
            MobileSkuListDialog dialog = new MobileSkuListDialog((AbstractMobileActivity)getActivity());
            dialog.showPurchasedSkus();
        }
    }

    public void setLaunchContent(MovieClip movieClip) {
        launchContent = movieClip;
    }

    /**
     * Rebuilds the list from scratch, keeping only system categories of type 13, 11 or 6. For
     * example, a set holding one non-system category and system categories of types 1, 13 and 6
     * yields two entries. It then refreshes the buttons if the view exists.
     */
    public void setSystemCategories(ContentSet categories) {
        categoryList = new ArrayList();

        for (int i = 0; (i != categories.count()); ++i) {
            Category c = (Category)categories.item(i);

            if (c.isSystemCategory()) {
                if ((c.getCategoryType() == 13) ||
                        (c.getCategoryType() == 11) ||
                        (c.getCategoryType() == 6)) {
                    categoryList.add(c);
                }
            }
        }

        update();
    }

    /**
     * Uses buttonContainer as the marker that onCreateView has bound the views. Otherwise it reads
     * login state and SKU lists from the channel on each call, so it reflects the latest state.
     */
    private void update() {
        if (buttonContainer == null) {
            return;
        }

        if (Channel.getInstance().hasLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
            userEmailView.setVisibility(View.VISIBLE);
            userEmailView.setText(AppConsts.getExternalId());
            view.findViewById(R.id.mobile_login_wrapper).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.mobile_login_wrapper).setVisibility(View.VISIBLE);
            userEmailView.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }

        if (!Channel.getInstance().getApplicationSkus(true, false, true).isEmpty()) {
            purchaseButton.setVisibility(View.VISIBLE);
        }
        else {
            purchaseButton.setVisibility(View.GONE);
        }

        if (Channel.getInstance().getApplicationSkus(true, true, false).isEmpty()) {
            subscriptionsButton.setVisibility(View.GONE);
        }
        else {
            subscriptionsButton.setVisibility(View.VISIBLE);
        }

        // With no categories the spacer is hidden and old buttons are removed; with some, new
        // buttons are appended after any already in the container.
        if ((categoryList == null) || categoryList.isEmpty()) {
            buttonSpacer.setVisibility(View.GONE);
            buttonContainer.removeAllViews();
        }
        else {
            buttonSpacer.setVisibility(View.VISIBLE);
            addButtons();
        }
    }

    private void addButtons() {
        // getContext() must be an Activity for this cast. Each button is inflated on its own with
        // no parent and then added to the container.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

        for (final Category category : categoryList) {
            View buttonView = inflater.inflate(R.layout.mobile_account_button, null, false);

            Button b = (Button)buttonView.findViewById(R.id.mobile_account_btn);
            b.setText(category.getLabel());

            // The final loop variable lets each listener open its own category through
            // showCategory.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(category);
                }
            });

            buttonContainer.addView(buttonView);
        }
    }

    private void doLogIn() {
        String email = userName.getText().toString();
        String password = this.password.getText().toString();

        // Both fields must be non-empty before any network call; otherwise a plain alert is shown
        // and nothing is sent.
        if (email.isEmpty() || password.isEmpty()) {
            AppConsts.simpleAlertOK(getActivity(), null, getActivity().getResources().getString(R.string.check_signup_input));
        } else {
            showProgress(true);
            // The progress indicator stays up until the remote result arrives, and the callback
            // hides it first whatever the outcome.
            Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    showProgress(false);
                    handleLoginResult(obj, fatal);

                    // On failure the password is cleared and focus returns to the email field for
                    // another try, after handleLoginResult has dealt with the error.
                    if (!OmsObj.isApiSuccess(obj)) {
                        MobileAccountFragment.this.password.setText("");
                        MobileAccountFragment.this.userName.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Restarts the app once the channel reports the logout result, whether it succeeded or failed.
     */
    public void doLogout() {
        Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj obj, Exception fatal) {
                App.restartApp();
            }
        });
    }

    /**
     * Stops here if the fragment was detached while the request ran, so no dialog or navigation is
     * attempted without an activity.
     */
    public void handleLoginResult(OmsObj omsobj, Exception fatal) {
        if (!isAdded()) {
            return;
        }

        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (OmsObj.isApiSuccess(omsobj)) {
            if (launchContent != null) {
                // Entitlements are requested first. Their callback ignores the outcome, pops this
                // screen off the back stack and starts the launch clip.
                Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj obj, Exception fatal) {
                        getFragmentManager().popBackStack();
                        App.startVideo(getActivity(), launchContent, true, false);
                    }
                });
            }
            else {
                App.restartApp();
            }
        } else {
            // Picks the error text in this order: the response's data string if non-empty, then a
            // network message for an IOException or else the exception's own message, then the
            // general error text. For example, an empty data string with a SocketTimeoutException
            // gives the network error.
            String error = null;

            if (omsobj != null) {
                error = omsobj.getString("data");
            }

            if ((error == null) || (error.isEmpty())) {
                if (fatal != null) {
                    if (fatal instanceof IOException) {
                        error = getString(R.string.network_error);
                    } else {
                        error = fatal.getMessage();
                    }
                }
            }

            if (error == null) {
                error = getString(R.string.general_error);
            }

            final String msg = error;

            ErrorUtils.displayError(activity, null, error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (msg == null) {
                        App.restartApp();
                    }
                }
            });
        }
    }
}
