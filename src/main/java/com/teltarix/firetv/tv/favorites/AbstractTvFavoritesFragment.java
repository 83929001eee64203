package com.teltarix.firetv.tv.favorites;

import com.teltarix.firetv.AbstractTVFragment;

/**
 * Base of the TV favourites screen (system category 3).
 */
public abstract class AbstractTvFavoritesFragment extends AbstractTVFragment {

	public static AbstractTvFavoritesFragment newInstance() {
		return new TvFavoritesFragment();
	}
}
