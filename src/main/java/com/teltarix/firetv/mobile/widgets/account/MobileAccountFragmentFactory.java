/*
 * Builds the account-related fragments and configures each through setters while its view is still
 * null. A category of type 1 gets the login screen with the launch clip and the channel's system
 * categories. Any other category gets a details screen in the default display-only mode.
 */
package com.teltarix.firetv.mobile.widgets.account;

import android.content.Context;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.teltarix.firetv.AbstractMobileFragment;

public class MobileAccountFragmentFactory {

    public static AbstractMobileFragment create(Category category, MovieClip movieClip, Context context) {
        AbstractMobileFragment frag;
        if (category.getCategoryType() == 1) {
            frag = createLoginFragment(movieClip, context);
        }
        else {
            MobileAccountDetailsFragment f = new MobileAccountDetailsFragment();
            f.setSystemCategory(category);

            frag = f;
        }

        return frag;
    }

    public static MobileAccountDetailsFragment createAccountDetails(Category category, MobileAccountDetailsFragment.MODE mode, MovieClip content) {
        MobileAccountDetailsFragment f = new MobileAccountDetailsFragment();
        // The order of these two calls has no visible effect, since update does nothing until the
        // view is inflated.
        f.setMode(mode, content);
        f.setSystemCategory(category);

        return f;
    }

    public static MobileAccountDetailsFragment createAccountDetails(Category category, MobileAccountDetailsFragment.MODE mode, SkuGeneric sku) {
        MobileAccountDetailsFragment f = new MobileAccountDetailsFragment();
        f.setMode(mode, sku);
        f.setSystemCategory(category);

        return f;
    }

    private static AbstractMobileFragment createLoginFragment(MovieClip movieClip, Context context) {
        MobileAccountFragment loginFragment = new MobileAccountFragment();
        loginFragment.setLaunchContent(movieClip);
        // setSystemCategories filters the set from getCategorySet(true) down to system categories
        // of the allowed types.
        loginFragment.setSystemCategories(Channel.getInstance().getCategorySet(true));

        return loginFragment;
    }
}
