package com.teltarix.firetv.mobile;

import static com.teltarix.firetv.AppHost.clip;
import static com.teltarix.firetv.AppHost.logIn;
import static com.teltarix.firetv.mobile.MobileHost.dialog;
import static com.teltarix.firetv.mobile.MobileHost.find;
import static com.teltarix.firetv.mobile.MobileHost.home;
import static com.teltarix.firetv.mobile.MobileHost.idle;
import static com.teltarix.firetv.mobile.MobileHost.idleUntil;
import static com.teltarix.firetv.mobile.MobileHost.tap;
import static com.teltarix.firetv.mobile.MobileHost.tapDialog;
import static com.teltarix.firetv.mobile.MobileHost.waitFor;
import static com.teltarix.firetv.mobile.MobileHost.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.internal.AppConsts;
import com.teltarix.firetv.App;
import com.teltarix.firetv.R;
import com.teltarix.firetv.common.grid.MobileGridFragment;
import com.teltarix.firetv.mobile.widgets.account.MobileAccountDetailsFragment;
import com.teltarix.firetv.mobile.widgets.account.MobileAccountFragment;
import com.teltarix.firetv.mobile.widgets.content.MobileCarouselFragment;
import com.teltarix.firetv.mobile.widgets.content.MobileContentAdapter;
import com.teltarix.firetv.mobile.widgets.content.MobileContentFragment;
import com.teltarix.firetv.mobile.widgets.search.SearchResultsAdaptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the phone's jobs rest on: which categories the drawer offers, which screen each
 * category type opens, when continue watching shows, and the purchase's e-mail step and SKU choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobileRulesTest {

	private MobileHost host;

	@Before
	public void setUp() throws Exception {
		host = new MobileHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Content (0), account (1), favourites (3, with an account category) and the guide (8); no search or text pages. */
	@Test
	public void drawerTypeFilter() {
		MobileContentActivity a = home();
		((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
		idle(200);
		View drawer = a.findViewById(R.id.mobile_drawer_menu);
		for (String shown : new String[] {"Featured", "Series", "Movies", "Account", "Favourites", "Guide"})
			assertNotNull(shown, find(drawer, shown));
		for (String left : new String[] {"Search", "About", "Help", "Terms of use"})
			assertNull(left, find(drawer, left));
		assertNull(find(drawer, "Coastline"));
		tap(drawer, "Series");
		// a category with sub-categories opens in the drawer
		waitFor(drawer, "Coastline");
	}

	private static Object shown(MobileContentActivity a, int holder) {
		return a.getSupportFragmentManager().findFragmentById(holder);
	}

	/** Each category type opens its screen; favourites ask for the login until signed in. */
	@Test
	public void categoryTypeTable() {
		MobileContentActivity a = home();
		Channel channel = Channel.getInstance();
		ContentSet top = channel.getCategorySet(false);
		assertTrue(shown(a, R.id.main_content_holder) instanceof MobileContentFragment);
		a.showCategory((Category) top.item(2));
		idle(500);
		assertTrue("grid layout with sub-categories", shown(a, R.id.main_content_holder) instanceof MobileCarouselFragment);
		a.showCategory(channel.getSystemCategory(8));
		idle(500);
		assertTrue(shown(a, R.id.main_content_holder) instanceof MobileGridFragment);
		a.showCategory(channel.getSystemCategory(13));
		idle(500);
		assertTrue(shown(a, R.id.secondary_content_holder) instanceof MobileAccountDetailsFragment);
		a.showCategory(channel.getSystemCategory(3));
		idle(500);
		assertTrue("login first", shown(a, R.id.secondary_content_holder) instanceof MobileAccountFragment);
		logIn("bob@example.com", "market2");
		a.showCategory(channel.getSystemCategory(3));
		// no favourites yet
		waitFor(a, "Add videos to your favourites");
		assertNull(shown(a, R.id.secondary_content_holder));
		assertTrue(shown(a, R.id.main_content_holder) instanceof MobileContentFragment);
	}

	/** Only when signed in, and only on the home category (the channel's location 1). */
	@Test
	public void continueWatching() {
		clip(101).postLastPosition(300);
		MobileContentActivity signedOut = home();
		waitFor(signedOut, "Harbour Lights");
		assertNull("signed out", find(signedOut, "Continue Watching"));
		logIn("ann@example.com", "harbour1");
		clip(101).postLastPosition(300);
		idleUntil(() -> Integer.valueOf(300).equals(host.player.backend.users.get(0).positions.get(101)));
		MobileContentActivity a = home();
		waitFor(a, "Continue Watching");
		MobileHost.drawer(a, "Series");
		waitFor(a.findViewById(R.id.main_content_holder), "Coastline");
		assertNull(find(a.findViewById(R.id.main_content_holder), "Continue Watching"));
	}

	private static void enterEmail(String email) {
		Dialog d = waitForDialog("Confirm");
		((EditText) d.findViewById(R.id.mobile_inapp_email)).setText(email);
		tapDialog("Confirm");
	}

	/**
	 * Terms accepted once; without a stored e-mail it is asked, an invalid one is refused and asked
	 * again; a stored one is not asked. Only the application's SKUs are offered, and the store
	 * answers unpaid.
	 */
	@Test
	public void purchaseEmailStepAndSkuChoice() {
		MobileContentActivity a = home();
		tap(a, "The Final");
		tap(a, "Buy");
		tap(a, "Accept");
		enterEmail("carl");
		tapDialog("Please enter a valid email address.", "OK");
		enterEmail("carl@example.com");
		waitForDialog("Monthly pass");
		assertEquals("carl@example.com", AppConsts.getAppstoreEmail());
		assertNull("not an application SKU", dialog("The cup final"));
		tapDialog("Monthly pass");
		idle(1000);
		assertFalse(Channel.getInstance().hasEntitlement(clip(106).getSkus(false)));

		a = home();
		tap(a, "The Final");
		tap(a, "Buy");
		waitForDialog("Monthly pass");
		assertNull("terms accepted", find(a, "Accept"));
		assertNull("e-mail stored", dialog("Confirm"));
	}

	/** Asked in the player (as its store step asks), a valid e-mail goes on to the SKU choice and the player stays open. */
	@Test
	public void purchaseEmailInThePlayerKeepsItOpen() throws Exception {
		MobileContentActivity a = home();
		App.startVideo(a, clip(101), false, false);
		MobilePlayerActivity p = (MobilePlayerActivity) MobileHost.follow(a);
		p.requestPurchase(clip(106), true);
		tap(p, "Accept");
		enterEmail("dan@example.com");
		waitForDialog("Monthly pass");
		assertFalse(p.isFinishing());
	}

	/** A search's next page, asked again while it is on its way, joins once; a failed page of a category is left out. */
	@Test
	public void nextPages() throws Exception {
		MobileContentActivity a = home();
		ContentSet[] hits = new ContentSet[1];
		Channel.getInstance().search("the", (obj, e) -> hits[0] = (ContentSet) obj);
		idleUntil(() -> hits[0] != null);
		SearchResultsAdaptor results = new SearchResultsAdaptor(hits[0], null);
		for (int i = 0; i < 3; i++)
			results.getView(0, null, new FrameLayout(a));
		idleUntil(() -> results.getCount() > 4);
		idle(500);
		assertEquals(5, results.getCount());

		ContentSet featured = ((Category) Channel.getInstance().getCategorySet(false).item(0)).getContentSet();
		MobileContentAdapter grid = new MobileContentAdapter(null, null, "Featured", 1, featured, null, null, "", true);
		host.player.backend.channel.getJSONArray("categories").getJSONObject(0).put("id", 99);
		grid.loadNextContent();
		idle(1000);
		assertEquals(1 + featured.count(), grid.getItemCount());
	}
}
