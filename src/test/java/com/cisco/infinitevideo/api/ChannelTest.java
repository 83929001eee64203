/*
 * Tests the Channel singleton of the client library against a back end that PlayerHost runs
 * in-process. The areas covered are start-up catalogue data, browsing, clip streams and DRM, user
 * data, SKU parcelling, the programme guide, store purchases, pay-TV sign-in, HTTP caching and
 * error replies. Each test gets a new host in setUp and stops it in tearDown. PlayerHost.call runs
 * a callback API and blocks until its Result arrives, while idleUntil waits for background work.
 * Backend.events holds the posted tracking events and accessLog the requests, so assertions check
 * what the server actually received.
 */
package com.cisco.infinitevideo.api;

import static com.cisco.infinitevideo.commonlib.players.PlayerHost.call;
import static com.cisco.infinitevideo.commonlib.players.PlayerHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.os.Parcel;

import backend.Backend;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.commonlib.players.PlayerHost;
import com.cisco.infinitevideo.commonlib.players.PlayerHost.Result;
import com.cisco.infinitevideo.internal.AppConsts;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The client library against the back-end stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelTest
{
    /**
     * Set freshly before each test; the backend and the application are taken from this host.
     */
    private PlayerHost host;
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        host = new PlayerHost();
        backend = host.backend;
        app = host.app;
    }

    @After
    public void tearDown()
    {
        // Stops the host started in setUp.
        host.stop();
    }

    private Channel channel()
    {
        // The singleton is read again on every call, so each helper uses whatever instance the
        // current host has set up.
        return Channel.getInstance();
    }

    private MovieClip clip(int id)
    {
        // call waits for the lookup's callback; obj is the found clip, cast to MovieClip.
        return (MovieClip) call(r -> channel().findMovie(id, r)).obj;
    }

    private void logIn(String email, String password)
    {
        // The test fails at once unless the login reply is an API success.
        assertTrue(OmsObj.isApiSuccess(call(r -> channel().logIn(email, password, r)).obj));
    }

    private List<String> events(String event) throws Exception
    {
        List<String> found = new ArrayList<>();
        // Tracking posts arrive on background threads, so the list is scanned under its lock. Only
        // entries whose "event" equals the argument are kept, as JSON strings.
        synchronized (backend.events) {
            for (org.json.JSONObject e : backend.events) {
                if (e.getString("event").equals(event))
                    found.add(e.toString());
            }
        }
        return found;
    }

    @Test
    public void startLoadsOptionsCategoriesSkusAndTracks() throws Exception
    {
        // Without system categories there are 3 browse categories. Including them gives 10, so 7
        // are system ones, and those types are checked next.
        assertEquals(3, channel().getCategorySet(false).count());
        assertEquals(10, channel().getCategorySet(true).count());
        for (int type : new int[]{1, 2, 3, 8, 6, 11, 13})
            assertTrue(channel().hasSystemCategory(type));
        assertEquals("Terms of use", channel().getSystemCategory(13).getLabel());
        assertNotNull(channel().getSystemCategory(6).getCategoryData());
        // Options such as these come from the channel data loaded at start.
        assertEquals(1, channel().getOptionInt("add_app_billing", 0));
        assertTrue(AppConsts.isShowRating());
        assertEquals("Subscribe", channel().getOptionString("offer_page_button_subscribe_title"));
        // The (true, false, true) query gives the monthly subscription SKU.
        assertEquals(Arrays.asList("sub.monthly"), Arrays.asList(channel().getApplicationSkus(true, false, true).get(0).getSku()));
        // While signed out, the (true, true, false) query is empty; after sign-in and
        // getEntitlements the user test finds one item.
        assertTrue(channel().getApplicationSkus(true, true, false).isEmpty());
        assertFalse(channel().hasLoggedIn());

        channel().postApplicationInfo("Teltarix", "3.1.204");
        channel().postSessionStartTrack();
        channel().postScreenTrack(channel().getCategorySet(false).item(0));
        // The three posts go out in the background, so the test waits until all three are recorded
        // before looking at their content.
        idleUntil(() -> backend.events.size() == 3);
        assertTrue(events("app_info").get(0).contains("3.1.204"));
        assertTrue(events("screen").get(0).contains("Featured"));
    }

    @Test
    public void browseLoadsPagesSubCategoriesAndSearches() throws Exception
    {
        Category featured = (Category) channel().getCategorySet(false).item(0);
        // A category that has never loaded needs a refresh. Load hands back the same object as
        // obj.
        assertTrue(featured.needRefresh());
        assertEquals(featured, call(r -> featured.load(r)).obj);
        assertEquals(4, featured.getContentSet().count());
        assertEquals(2, featured.getSpotlightSet().count());
        // After the first load, needRefresh still reports true. It reads false only after the
        // second load below.
        assertTrue(featured.needRefresh());

        // The next page adds 2 items to the first page's 4, and no further page exists.
        ContentSet next = (ContentSet) call(r -> featured.getContentSet().getNextPage(r)).obj;
        assertEquals(2, next.count());
        assertFalse(next.hasNext());

        call(r -> featured.load(r));
        assertFalse(featured.needRefresh());

        Category series = (Category) channel().getCategorySet(false).item(1);
        // The series category has sub-categories. Loading the first of them fills its content set
        // with that series' clips.
        assertTrue(series.hasSubCategories(false, false));
        Category coastline = (Category) series.getCategorySet(false).item(0);
        call(r -> coastline.load(r));
        assertEquals("Coastline: The Lighthouse", ((MovieClip) coastline.getContentSet().item(0)).getTitle());

        ContentSet hits = (ContentSet) call(r -> channel().search("coast", r)).obj;
        // "coast" matches 3 items across the catalogue.
        assertEquals(3, hits.count());
    }

    @Test
    public void clipLoadsStreamCaptionsAdditionDataAndTracksPlay() throws Exception
    {
        MovieClip night = clip(102);
        assertEquals("Night Market", night.getTitle());
        // The detail stays null until loadStreamUrl has run.
        assertNull(night.getMovieDetail());
        assertEquals(night, call(r -> night.loadStreamUrl(r)).obj);
        MovieClip.MovieDetail detail = night.getMovieDetail();
        // isValid is 0 for a playable clip. The user test sees 401 for a clip that needs an
        // entitlement.
        assertEquals(0, detail.isValid());
        assertEquals(MovieClip.MovieDetail.eClosedCaptionType.srt, detail.getClosedCaptionType());
        assertEquals(Arrays.asList("en"), detail.getCaptionLanguages());
        assertTrue(detail.getClosedCaption().get("en").endsWith("c102.en.srt"));
        assertEquals(MovieClip.eStreamType.mp4, night.getStreamType());
        // Clip 102 only has an mp4 stream, so a lookup limited to HLS finds no URL.
        assertNull(night.getUrl(MovieClip.URL_PREFERENCE.RES_1080p, Arrays.asList(MovieClip.eStreamType.hls)));
        assertNull(night.getDRMMetadata());

        // The source-id lookup reaches clip 101, which is also what getLaunchMoveClip returns.
        MovieClip harbour = (MovieClip) call(r -> channel().findMovieBySourceId("src-101", r)).obj;
        assertEquals(101, harbour.getId());
        assertEquals(harbour, call(r -> channel().getLaunchMoveClip(r)).obj);
        assertNotNull(harbour.getTrailer());
        call(r -> harbour.loadStreamUrl(r));
        assertTrue(harbour.hasPreferredUrl(MovieClip.URL_PREFERENCE.RES_4k));
        // For clip 101 a 4k preference picks the DASH stream.
        assertEquals(MovieClip.eStreamType.dash, harbour.getStreamType(MovieClip.URL_PREFERENCE.RES_4k, null));

        MovieClip tour = clip(107);
        call(r -> tour.loadStreamUrl(r));
        // Clip 107 uses PlayReady and carries a licence URL. Clip 108 carries a CDN cookie and ad
        // type 1.
        assertEquals("playready", tour.getDRMMetadata().getDRMType());
        assertNotNull(tour.getMovieDetail().getPlayreadyLAUrl());
        MovieClip recap = clip(108);
        call(r -> recap.loadStreamUrl(r));
        assertTrue(recap.getMovieDetail().getCookie().startsWith("cdn-auth="));
        assertEquals(1, recap.getMovieDetail().getAdsType());

        MovieClip coastline = clip(103);
        // loadAdditionData hands back the extra data object, whose flags are strings such as
        // "true". It also fills the clip's playlist, here with 2 items.
        assertEquals("true", call(r -> coastline.loadAdditionData(r)).obj.getString("is_hd"));
        assertEquals(2, coastline.getSetPlaylist().count());

        // After a successful rating post, the clip's star rating reads 4.
        OmsObj rated = call(r -> night.postRating(4f, r)).obj;
        assertTrue(OmsObj.isApiSuccess(rated));
        assertEquals(4f, night.getStarRating(), 0.01);

        // The play track is posted in the background, and its body must name clip 102.
        night.postPlayTrackPlay(0, true);
        idleUntil(() -> backend.events.size() == 1);
        assertTrue(events("play").get(0).contains("\"clip_id\":\"102\""));
    }

    @Test
    public void userKeepsFavouritesPositionsAndEntitlements() throws Exception
    {
        MovieClip match = clip(106);
        call(r -> match.loadStreamUrl(r));
        // Clip 106 needs an entitlement, so before sign-in its stream detail is 401 and its SKUs
        // are not entitled.
        assertEquals(401, match.getMovieDetail().isValid());
        assertFalse(channel().hasEntitlement(match.getSkus(false)));

        logIn("ann@example.com", "harbour1");
        assertTrue(channel().hasLoggedIn());
        assertTrue(AppConsts.isLinked());
        // After sign-in the same SKUs are entitled, and reloading the stream gives 0.
        assertTrue(channel().hasEntitlement(match.getSkus(false)));
        call(r -> match.loadStreamUrl(r));
        assertEquals(0, match.getMovieDetail().isValid());

        ContentSet favourites = (ContentSet) call(r -> channel().getFavoriteList(r)).obj;
        assertEquals(0, favourites.count());
        MovieClip night = clip(102);
        assertTrue(OmsObj.isApiSuccess(call(r -> favourites.add(night, r)).obj));
        // contains gives the clip's index, 0 here, when present and -1 when absent. The first
        // check uses a freshly fetched list, the second the original set after remove.
        assertEquals(0, ((ContentSet) call(r -> channel().getFavoriteList(r)).obj).contains(night));
        assertTrue(OmsObj.isApiSuccess(call(r -> favourites.remove(night, r)).obj));
        assertEquals(-1, favourites.contains(night));

        // The position is posted in the background, so the test waits until the access log shows
        // the request.
        night.postLastPosition(600);
        idleUntil(() -> backend.accessLog.toString().contains("POST /clips/102/position.json"));
        // A fresh lookup followed by loadVPos reads the position back from the server rather than
        // from the first object.
        MovieClip again = clip(102);
        assertEquals(again, call(r -> again.loadVPos(r)).obj);
        assertEquals(600, again.getLastPosition());
        ContentSet watching = (ContentSet) call(r -> channel().getContinueWatchingList(r)).obj;
        assertEquals(night, watching.item(0));

        // Fetching entitlements after sign-in turns the SKU query that was empty while signed out
        // into one item.
        assertTrue(OmsObj.isApiSuccess(call(r -> channel().getEntitlements(r)).obj));
        assertEquals(1, channel().getApplicationSkus(true, true, false).size());
    }

    @Test
    public void gbSkuKeepsItsAllowListThroughAParcel() throws Exception
    {
        // Built with allow_csv "us", this SKU reports "us,gb", and the parcel round trip below
        // must give an equal object.
        SkuGeneric sku = new SkuGeneric(channel().omsContext, new JSONObject().put("sku", "CABSPB9O.CD49").put("allow_csv", "us"));
        assertEquals("us,gb", sku.getAllow_csv());
        Parcel parcel = Parcel.obtain();
        sku.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(sku, SkuGeneric.CREATOR.createFromParcel(parcel));
        // Without allow_csv, the getter gives null.
        assertNull(new SkuGeneric(channel().omsContext, new JSONObject().put("sku", "CABSPB9O.CD49")).getAllow_csv());
    }

    @Test
    public void guideGivesSortedChannelsAndProgrammesByTime() throws Exception
    {
        EpgObtainer guide = EpgObtainer.getInstance(app);
        List<SortedSet<EpgChannel>> maps = new ArrayList<>();
        List<SortedSet<EpgProgram>> programmes = new ArrayList<>();
        EpgObtainer.EpgObtainerListener listener = new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels)
            {
                maps.add(channels);
            }

            @Override
            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs)
            {
                programmes.add(programs);
            }
        };
        // Results arrive through the listener: the channel map once, then programmes per request.
        guide.getEpgChannels(listener, false);
        idleUntil(() -> maps.size() == 1);
        // There are 3 channels, sorted so the first has channel number 1.
        assertEquals(3, maps.get(0).size());
        EpgChannel news = maps.get(0).first();
        assertEquals(1, news.getChannelNumber());

        long now = System.currentTimeMillis();
        // The window is three hours, from now to now plus 10,800,000 ms.
        guide.getPrograms(news, now, now + 3 * 3600000L, listener);
        idleUntil(() -> programmes.size() == 1);
        EpgProgram first = programmes.get(0).first();
        // The first programme must be running now, starting at or before now and stopping after
        // it.
        assertTrue(first.startTime() <= now && first.stopTime() > now);
        assertEquals(news, first.getChannel());
        long end = first.startTime();
        // Each programme must start exactly where the previous one stopped, so the schedule has no
        // gaps or overlaps.
        for (EpgProgram program : programmes.get(0)) {
            assertEquals(end, program.startTime());
            end = program.stopTime();
        }
        // The last stop time must reach the end of the requested window.
        assertTrue(end >= now + 3 * 3600000L);
        guide.destroy();
    }

    @Test
    public void purchasePostsNeedTheStoresConfirmation() throws Exception
    {
        logIn("bob@example.com", "market2");
        // No receipt check has been set yet, so the store purchase post is refused with status 402
        // and also reports a fatal error.
        Result refused = call(r -> channel().postInAppPurchasedAmazon(null, false, 1L, "ppv.final", "r-1", "", "amzn-1", r));
        assertEquals("402", refused.obj.getString("status"));
        assertNotNull(refused.fatal);

        // The check accepts only store "google" with purchase_state "0". The Google post then
        // succeeds and entitles clip 106.
        backend.receiptCheck = (store, receipt) -> store.equals("google") && "0".equals(receipt.get("purchase_state"));
        assertTrue(OmsObj.isApiSuccess(call(r -> channel().postInAppPurchasedGoogle(null, 1L, "ppv.final", 0, "o-1", "sig", "tok", r)).obj));
        assertTrue(channel().hasEntitlement(clip(106).getSkus(false)));
    }

    @Test
    public void payTvSignsInByRegistrationCodeAndAuthnToken() throws Exception
    {
        ContentSet providers = (ContentSet) call(r -> channel().getAdobePassProviderList(r)).obj;
        assertEquals("North Cable", providers.item(0).getString("name"));

        // The registration code is in "data", and "next" points to the activation page.
        OmsObj code = call(r -> channel().postAdobePassRegistrationCode(r)).obj;
        String regCode = code.getString("data");
        assertTrue(code.getString("next").contains("/activate"));
        // Before activation, the lookup by registration code is not a success.
        assertFalse(OmsObj.isApiSuccess(channel().getAdobePassRegistedUser(regCode, null)));

        // The test posts the activation form the way a second screen would.
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "/activate").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("code=" + regCode + "&provider=northcable&user=nc-ann").getBytes("UTF-8"));
        }
        assertEquals(200, conn.getResponseCode());
        // Once the code is activated, the lookup succeeds and also signs the user in.
        assertTrue(OmsObj.isApiSuccess(channel().getAdobePassRegistedUser(regCode, null)));
        assertTrue(channel().hasLoggedIn());

        call(r -> channel().logOut(app, r));
        // After logout, posting the provider's AuthN token signs in again and sets the external
        // id.
        assertTrue(OmsObj.isApiSuccess(call(r -> channel().postAdobePassAuthNToken("nc-ann", "teltarix", r)).obj));
        assertEquals("nc-ann", AppConsts.getExternalId());
    }

    @Test
    public void contextStampsCacheExpiryAndSendsCacheHeaders() throws Exception
    {
        OmsContext ctx = channel().omsContext;
        String url = ctx.getStaticUrl() + "/categories/30.json";
        ContentValues params = new ContentValues();
        // With the third argument true, the request stamps params with an expiry of roughly now
        // plus the category refresh interval. The check allows 5 seconds of slack.
        ctx.execHttpGet(url, params, true, false);
        long stamp = params.getAsLong(OmsContext.CACHE_EXPIRATION_TIME);
        assertTrue(Math.abs(stamp - System.currentTimeMillis() - AppConsts.getCategoryRefreshIntervalMs()) < 5000);
        // An expiry of 1 ms lies in the past, so the next cached fetch sends max-age=0 and stamps
        // a new future expiry.
        params.put(OmsContext.CACHE_EXPIRATION_TIME, 1L);
        ctx.execHttpGet(url, params, true, false);
        assertTrue(params.getAsLong(OmsContext.CACHE_EXPIRATION_TIME) > System.currentTimeMillis());
        // With false, the request goes out with no-cache.
        ctx.execHttpGet(url, params, false, false);
        List<String> log = backend.accessLog;
        // The last three requests show max-age=21600 (6 hours), then max-age=0, then no-cache.
        assertTrue(log.get(log.size() - 3).endsWith("30.json max-age=21600"));
        assertTrue(log.get(log.size() - 2).endsWith("30.json max-age=0"));
        assertTrue(log.get(log.size() - 1).endsWith("30.json no-cache"));
    }

    @Test
    public void errorReplyGivesStatusDataAndException() throws Exception
    {
        OmsContext ctx = channel().omsContext;
        // A missing file makes execHttpGet throw OmsException with a "Not found" message.
        OmsException missing = assertThrows(OmsException.class, () -> ctx.execHttpGet(ctx.getApiUrl() + "none.json", null, false, false));
        assertTrue(missing.getMessage().contains("Not found"));
        // A stored token of "expired" makes a new init fail with status 401. The fatal exception's
        // message equals the reply's data.
        OmsContext.setSharedPreferences(app, OmsContext.SHAREDPREF_TOKEN, "expired");
        Result result = call(r -> Channel.initInstance(app, AppConsts.CHANNEL_CODE, r));
        assertFalse(OmsObj.isApiSuccess(result.obj));
        assertEquals("401", result.obj.getString("status"));
        assertEquals(result.obj.getString("data"), result.fatal.getMessage());
        assertTrue(result.fatal instanceof OmsException);
    }

    @Test
    public void blankOrHtmlReplyIsNoResult() throws Exception
    {
        OmsContext ctx = channel().omsContext;
        // A blank reply and an HTML page both come back as null rather than as an object.
        assertNull(ctx.execHttpPost(ctx.getApiUrl() + "track.json", Channel.form("event", "session_end")));
        assertNull(ctx.execHttpPost(ctx.getApiUrl() + "activate", Channel.form("code", "NONE")));
    }

    @Test
    public void logoutWrapsThePlainAnswer() throws Exception
    {
        logIn("ann@example.com", "harbour1");
        Result out = call(r -> channel().logOut(app, r));
        assertTrue(OmsObj.isApiSuccess(out.obj));
        assertFalse(channel().hasLoggedIn());
        assertFalse(AppConsts.isLinked());
        // A second logout fails, and its fatal message is "undefined".
        Result again = call(r -> channel().logOut(app, r));
        assertFalse(OmsObj.isApiSuccess(again.obj));
        assertEquals("undefined", again.fatal.getMessage());
    }

    @Test
    public void searchWithoutHitIsEmpty() throws Exception
    {
        ContentSet hits = (ContentSet) call(r -> channel().search("zebra", r)).obj;
        assertEquals(0, hits.count());
        // An empty search still gives a set: count 0 and no next page.
        assertFalse(hits.hasNext());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        Result result = call(r -> channel().logIn("ann@example.com", "wrong", r));
        assertFalse(OmsObj.isApiSuccess(result.obj));
        // The refusal text comes back in "data", and the user stays signed out.
        assertEquals("The e-mail address or the password is wrong.", result.obj.getString("data"));
        assertFalse(channel().hasLoggedIn());
    }

    @Test
    public void favouritesOfASignedOutUserFail() throws Exception
    {
        Result result = call(r -> channel().getFavoriteList(r));
        assertNull(result.obj);
        // Signed out, the favourites call gives no object, only a fatal error with the sign-in
        // message.
        assertEquals("Please sign in first.", result.fatal.getMessage());
    }
}
