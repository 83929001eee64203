/*
 * Shows a system category's label and body text, and in the two accept modes adds a button that
 * records terms acceptance and then either opens the user account or starts a purchase. The
 * category, the mode and the clip or SKU to act on are set before the view exists and are written
 * into the saved-state bundle. update fills the text views only once they are inflated. In
 * DISPLAY_ONLY mode the button gets no listener and keeps its layout visibility.
 */
package com.teltarix.firetv.mobile.widgets.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.PrefStore;
import com.teltarix.firetv.AbstractMobileFragment;
import com.teltarix.firetv.R;
import com.teltarix.firetv.mobile.UIUtils;

public class MobileAccountDetailsFragment extends AbstractMobileFragment implements View.OnClickListener {

    /**
     * ACCEPT_THEN_ACCOUNT opens the account view for the stored clip, and ACCEPT_THEN_PURCHASE
     * buys the clip or, without one, the SKU.
     */
    public enum MODE {
        ACCEPT_THEN_ACCOUNT,
        ACCEPT_THEN_PURCHASE,
        DISPLAY_ONLY
    }

    private static final String STATE_TAG_CATEGORY = "MobileSystemCategoryFragment_CATEGORY";
    private static final String STATE_TAG_MODE = "MobileSystemCategoryFragment_MODE";
    private static final String STATE_TAG_MOVIE_CLIP = "MobileSystemCategoryFragment_CLIP";
    private static final String STATE_TAG_MOVIE_SKU = "MobileSystemCategoryFragment_SKU";

    private View view;
    private TextView title;
    private TextView contents;
    private Category systemCategory;
    private Button acceptButton;
    private MODE mode = MODE.DISPLAY_ONLY;
    private MovieClip movieClip;
    private SkuGeneric sku;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Category and mode are restored together under the category key, so a bundle without a
        // category keeps the default DISPLAY_ONLY mode.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_TAG_CATEGORY))) {
            systemCategory = savedInstanceState.getParcelable(STATE_TAG_CATEGORY);
            mode = (MODE) savedInstanceState.getSerializable(STATE_TAG_MODE);
        }

        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_TAG_MOVIE_CLIP))) {
            movieClip = (MovieClip) savedInstanceState.getSerializable(STATE_TAG_MOVIE_CLIP);
        }

        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_TAG_MOVIE_SKU))) {
            sku = (SkuGeneric) savedInstanceState.getSerializable(STATE_TAG_MOVIE_SKU);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_account_details_fragment, container, false);

        UIUtils.updateBackground(view, getActivity());

        title = (TextView) view.findViewById(R.id.mobile_system_cat_title);
        contents = (TextView) view.findViewById(R.id.mobile_system_cat_description);
        acceptButton = (Button) view.findViewById(R.id.mobile_account_accept_btn);

        if ((savedInstanceState != null) && (savedInstanceState.containsKey(STATE_TAG_CATEGORY))) {
            systemCategory = savedInstanceState.getParcelable(STATE_TAG_CATEGORY);
        }

        // Runs after the text views are bound, so a category set earlier through setSystemCategory
        // is shown now, because update skipped it while view was null.
        update();

        if (mode != MODE.DISPLAY_ONLY) {
            acceptButton.setOnClickListener(this);
            acceptButton.setVisibility(View.VISIBLE);
        }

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

        if (systemCategory != null) {
            outState.putParcelable(STATE_TAG_CATEGORY, systemCategory);
        }

        if (movieClip != null) {
            outState.putParcelable(STATE_TAG_MOVIE_CLIP, movieClip);
        }

        if (sku != null) {
            outState.putParcelable(STATE_TAG_MOVIE_SKU, sku);
        }

        // Mode is always stored, even when the null fields above are skipped, but onCreate reads
        // it back only when a category was saved.
        outState.putSerializable(STATE_TAG_MODE, mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setSystemCategory(Category category) {
        systemCategory = category;

        update();
    }

    /**
     * Any actionObject that is not a MovieClip, including null, is cast to SkuGeneric and stored
     * as sku, so passing a null clip leaves movieClip unchanged and sets sku to null.
     */
    public <T> void setMode(MODE mode, T actionObject) {
        this.mode = mode;

        if (actionObject instanceof MovieClip)
            movieClip = (MovieClip)actionObject;
        else
            sku = (SkuGeneric)actionObject;
    }

    /**
     * Does nothing before onCreateView has inflated the layout or while no category is set, so
     * callers may set the category at any point in the lifecycle.
     */
    private void update() {
        if (view != null) {
            if (systemCategory != null) {
                title.setText(systemCategory.getLabel());
                contents.setText(systemCategory.getCategoryData());
            }
        }
    }

    // View.OnClickListener
    @Override
    public void onClick(View v) {
        if ((acceptButton != null) && (acceptButton.getId() == v.getId())) {
            // Acceptance is persisted before acting on the mode, so it is stored whichever branch
            // follows.
            PrefStore.setTOSAccepted(true, getContext());

            if (mode == MODE.ACCEPT_THEN_ACCOUNT) {
                focusOnuserAccount(movieClip);
            }
            else if (mode == MODE.ACCEPT_THEN_PURCHASE) {
                // A stored clip takes priority, and the SKU is purchased only when no clip was
                // given.
                if (movieClip != null) {
                    purchase(movieClip);
                }
                else {
                    purchase(sku);
                }
            }
        }
    }
}
