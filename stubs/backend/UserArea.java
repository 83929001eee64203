/*
 * Back-end stand-in (see Backend): sign-in and sessions, favourites, last positions, continue
 * watching, entitlements, store receipts and tracking.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class UserArea {

    private final Backend b;
    private final CatalogArea catalog;

    private UserArea(Backend backend, CatalogArea catalog) {
        b = backend;
        this.catalog = catalog;
    }

    static void register(Backend b, CatalogArea catalog) {
        UserArea a = new UserArea(b, catalog);
        b.route("POST", "/login\\.json", a::login);
        b.route("POST", "/logout\\.json", c -> String.valueOf(c.header("sky-token") != null && b.sessions.remove(c.header("sky-token")) != null));
        b.route("GET", "/favorites\\.json", c -> a.signedIn(c, u -> Backend.ok(a.catalog.page(c, new ArrayList<>(u.favorites), "/favorites.json?"))));
        b.route("POST", "/favorites\\.json", c -> a.signedIn(c, u -> a.favorite(u, Integer.parseInt(c.param("clip_id")), true)));
        b.route("DELETE", "/favorites/(\\d+)\\.json", c -> a.signedIn(c, u -> a.favorite(u, c.group(1), false)));
        b.route("GET", "/clips/(\\d+)/position\\.json", c -> Backend.ok(new JSONObject().put("position",
                c.user() != null && c.user().positions.containsKey(c.group(1)) ? c.user().positions.get(c.group(1)) : 0)));
        b.route("POST", "/clips/(\\d+)/position\\.json", c -> a.signedIn(c, u -> {
            u.positions.remove(c.group(1));
            u.positions.put(c.group(1), Integer.parseInt(c.param("position")));
            return Backend.ok(null);
        }));
        b.route("GET", "/continue\\.json", c -> a.signedIn(c, a::continueWatching));
        b.route("GET", "/entitlements\\.json", c -> Backend.ok(new JSONArray(c.user() != null ? c.user().skus : new ArrayList<String>())));
        b.route("POST", "/purchases/(amazon|google)\\.json", a::receipt);
        b.route("POST", "/track\\.json", c -> {
            if (c.param("event") != null)
                b.events.add(new JSONObject(c.params));
            return null;
        });
    }

    interface UserRoute {
        Object answer(Backend.User user) throws Exception;
    }

    private Object signedIn(Backend.Call c, UserRoute route) throws Exception {
        Backend.User user = c.user();
        return user != null ? route.answer(user) : Backend.fail(401, "Please sign in first.");
    }

    private Object login(Backend.Call c) throws Exception {
        for (Backend.User user : b.users) {
            if (user.json.getString("email").equalsIgnoreCase(String.valueOf(c.param("email")))
                    && user.json.getString("password").equals(c.param("password")))
                return b.session(user);
        }
        return Backend.fail(401, "The e-mail address or the password is wrong.");
    }

    private Object favorite(Backend.User user, int clipId, boolean add) throws Exception {
        if (!b.clips.containsKey(clipId))
            return Backend.fail(404, "The video was not found.");
        if (add)
            user.favorites.add(clipId);
        else
            user.favorites.remove(clipId);
        return Backend.ok(new JSONArray(user.favorites));
    }

    /** Clips started and not finished (under 95 %), most recently played first. */
    private Object continueWatching(Backend.User user) throws Exception {
        List<Integer> ids = new ArrayList<>();
        synchronized (user.positions) {
            for (Map.Entry<Integer, Integer> entry : user.positions.entrySet()) {
                JSONObject clip = b.clips.get(entry.getKey());
                if (clip != null && entry.getValue() > 0 && entry.getValue() < clip.optInt("duration") * 0.95)
                    ids.add(0, entry.getKey());
            }
        }
        JSONArray content = new JSONArray();
        for (int id : ids)
            content.put(catalog.clip(id, user));
        return Backend.ok(new JSONObject().put("content", content));
    }

    private Object receipt(Backend.Call c) throws Exception {
        Backend.User user = c.user();
        if (user == null)
            return Backend.fail(401, "Please sign in first.");
        if (!b.receiptCheck.test(c.match.group(1), c.params))
            return Backend.fail(402, "The store did not confirm the purchase.");
        user.skus.add(c.param("sku"));
        return Backend.ok(new JSONArray(user.skus));
    }
}
