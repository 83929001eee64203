/*
 * Back-end stand-in (see Backend): the channel, its categories, clips, stream details, search,
 * ratings, and the placeholder images, caption files and launch ad page of the static site.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class CatalogArea {

    static final int PAGE_SIZE = 4;

    private final Backend b;
    private final Map<Integer, List<Float>> ratings = new ConcurrentHashMap<>();

    private CatalogArea(Backend backend) {
        b = backend;
    }

    static CatalogArea register(Backend b) {
        CatalogArea a = new CatalogArea(b);
        b.route("GET", "/channel.json", a::channel);
        b.route("GET", "/clips/(\\d+)\\.json", c -> a.found(a.clip(c.group(1), c.user())));
        b.route("GET", "/clips\\.json", c -> a.found(a.bySource(c.param("source_id"), c.user())));
        b.route("GET", "/launch\\.json", c -> a.found(a.clip(a.b.channel.getJSONObject("options").optInt("launch_clip"), c.user())));
        b.route("GET", "/clips/(\\d+)/stream\\.json", a::stream);
        b.route("GET", "/clips/(\\d+)/addition\\.json", a::addition);
        b.route("POST", "/clips/(\\d+)/rating\\.json", a::rate);
        b.route("GET", "/search\\.json", a::search);
        b.route("GET", "/channels/{code}/categories/(\\d+)\\.json", a::category);
        b.route("GET", "/channels/{code}/images/([\\w-]+)\\.png", c -> image(c.match.group(1)));
        b.route("GET", "/channels/{code}/captions/([\\w-]+\\.\\w+\\.(srt|vtt|ttml))", c ->
                new String(Files.readAllBytes(new File(Backend.dataDir, "captions/" + c.match.group(1)).toPath()), "UTF-8"));
        b.route("GET", "/channels/{code}/launch_ad\\.html", c ->
                new String(Files.readAllBytes(new File(Backend.dataDir, "launch_ad.html").toPath()), "UTF-8"));
        return a;
    }

    private Object channel(Backend.Call c) throws Exception {
        if (!b.code().equalsIgnoreCase(c.header("sky-ccode")))
            return Backend.fail(404, "This channel is not available.");
        Backend.User user = c.user();
        if (c.header("sky-token") != null && user == null)
            return Backend.fail(401, "Your session has ended. Please sign in again.");
        JSONArray skus = new JSONArray();
        JSONArray all = b.channel.getJSONArray("skus");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("application"))
                skus.put(all.getJSONObject(i));
        }
        return Backend.ok(new JSONObject().put("options", b.channel.get("options")).put("country", b.channel.opt("country"))
                .put("categories", b.channel.get("categories")).put("skus", skus)
                .put("entitlements", new JSONArray(user != null ? user.skus : Collections.emptySet())));
    }

    Object found(JSONObject clip) throws Exception {
        return clip != null ? Backend.ok(clip) : Backend.fail(404, "The video was not found.");
    }

    private JSONObject bySource(String sourceId, Backend.User user) throws Exception {
        for (JSONObject clip : b.clips.values()) {
            if (clip.optString("source_id").equals(sourceId))
                return clip(clip.getInt("id"), user);
        }
        return null;
    }

    /** A clip as the app sees it: its SKUs spelled out, its rating and the user's position; null if unknown. */
    JSONObject clip(int id, Backend.User user) throws Exception {
        JSONObject data = b.clips.get(id);
        if (data == null)
            return null;
        JSONObject clip = new JSONObject(data.toString());
        for (String hidden : new String[]{"stream", "schedule", "episodes"})
            clip.remove(hidden);
        JSONArray skus = new JSONArray();
        JSONArray ids = data.optJSONArray("skus");
        for (int i = 0; ids != null && i < ids.length(); i++)
            skus.put(sku(ids.getString(i)));
        clip.put("skus", skus);
        List<Float> rated = ratings.get(id);
        if (rated != null)
            clip.put("star_rating", average(rated));
        if (user != null && user.positions.containsKey(id))
            clip.put("last_position", user.positions.get(id));
        return clip;
    }

    private JSONObject sku(String id) throws Exception {
        JSONArray all = b.channel.getJSONArray("skus");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("sku").equals(id))
                return all.getJSONObject(i);
        }
        throw new IllegalStateException("unknown sku " + id);
    }

    /** 0 when the user may play the clip, 401 when a sign-in is needed, 402 when a SKU is. */
    static int entitled(JSONObject clip, Backend.User user) {
        JSONArray skus = clip.optJSONArray("skus");
        if (skus == null || skus.length() == 0)
            return 0;
        if (user == null)
            return 401;
        for (int i = 0; i < skus.length(); i++) {
            if (user.skus.contains(skus.optString(i)))
                return 0;
        }
        return 402;
    }

    private Object stream(Backend.Call c) throws Exception {
        JSONObject clip = b.clips.get(c.group(1));
        if (clip == null)
            return Backend.fail(404, "The video was not found.");
        JSONObject stream = clip.optJSONObject("stream");
        int valid = entitled(clip, c.user());
        JSONObject detail = new JSONObject().put("valid", valid)
                .put("error", valid == 401 ? "Please sign in to watch this video." : valid == 402 ? "This video needs a purchase or a subscription." : "")
                .put("ads_type", stream.optInt("ads_type"));
        JSONObject captions = stream.optJSONObject("captions");
        if (captions != null) {
            // The format the request asks for (cc), else the clip's first one.
            JSONArray formats = captions.getJSONArray("formats");
            String format = c.param("cc") != null ? c.param("cc") : formats.getString(0);
            JSONObject files = new JSONObject();
            JSONArray languages = captions.getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++)
                files.put(languages.getString(i), b.baseUrl() + "/channels/" + b.code() + "/captions/c" + clip.getInt("id") + "." + languages.getString(i) + "." + format);
            detail.put("captions", new JSONObject().put("type", format).put("files", files));
        }
        if (valid == 0) {
            detail.put("streams", stream.get("streams")).put("drm", stream.opt("drm"));
            if (stream.optBoolean("cookie"))
                detail.put("cookie", "cdn-auth=" + Integer.toHexString((c.header("sky-deviceid") + clip.getInt("id")).hashCode()));
        }
        return Backend.ok(detail);
    }

    private Object addition(Backend.Call c) throws Exception {
        JSONObject clip = b.clips.get(c.group(1));
        if (clip == null)
            return Backend.fail(404, "The video was not found.");
        JSONObject data = new JSONObject().put("is_hd", String.valueOf(clip.optInt("definition") >= 1));
        if (c.user() != null && c.user().positions.containsKey(c.group(1)))
            data.put("last_position", c.user().positions.get(c.group(1)));
        JSONArray episodes = clip.optJSONArray("episodes");
        if (episodes != null) {
            JSONArray playlist = new JSONArray();
            for (int i = 0; i < episodes.length(); i++)
                playlist.put(clip(episodes.getInt(i), c.user()));
            data.put("playlist", playlist);
        }
        return Backend.ok(data);
    }

    private Object rate(Backend.Call c) throws Exception {
        float rating = Float.parseFloat(c.param("rating"));
        if (!b.clips.containsKey(c.group(1)) || rating < 0 || rating > 5)
            return Backend.fail(400, "The rating was not accepted.");
        List<Float> rated = ratings.computeIfAbsent(c.group(1), k -> Collections.synchronizedList(new ArrayList<Float>()));
        rated.add(rating);
        return Backend.ok(new JSONObject().put("star_rating", average(rated)));
    }

    private static double average(List<Float> values) {
        double sum = 0;
        synchronized (values) {
            for (float v : values)
                sum += v;
        }
        return sum / values.size();
    }

    private Object search(Backend.Call c) throws Exception {
        String q = c.param("q") == null ? "" : c.param("q").trim().toLowerCase();
        List<Integer> hits = new ArrayList<>();
        for (JSONObject clip : b.clips.values()) {
            if (!q.isEmpty() && !"live".equals(clip.optString("kind"))
                    && (clip.optString("title") + " " + clip.optString("description")).toLowerCase().contains(q))
                hits.add(clip.getInt("id"));
        }
        return Backend.ok(page(c, hits, "/search.json?q=" + URLEncoder.encode(q, "UTF-8") + "&"));
    }

    /** The page of the request's "page" (1 first) as {content, next}; next is the next page's path. */
    JSONObject page(Backend.Call c, List<Integer> ids, String path) throws Exception {
        int page = c.param("page") != null ? Integer.parseInt(c.param("page")) : 1;
        JSONArray content = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ids.size(), page * PAGE_SIZE); i++)
            content.put(clip(ids.get(i), c.user()));
        JSONObject data = new JSONObject().put("content", content);
        if (page * PAGE_SIZE < ids.size())
            data.put("next", path + "page=" + (page + 1));
        return data;
    }

    private Object category(Backend.Call c) throws Exception {
        JSONObject category = find(b.channel.getJSONArray("categories"), c.group(1));
        if (category == null)
            return Backend.fail(404, "The category was not found.");
        List<Integer> ids = new ArrayList<>();
        JSONArray list = category.optJSONArray("clips");
        for (int i = 0; list != null && i < list.length(); i++)
            ids.add(list.getInt(i));
        JSONObject data = page(c, ids, "/channels/" + b.code() + "/categories/" + c.group(1) + ".json?");
        JSONArray spotlights = new JSONArray();
        list = category.optJSONArray("spotlights");
        for (int i = 0; list != null && i < list.length(); i++)
            spotlights.put(clip(list.getInt(i), c.user()));
        return Backend.ok(data.put("spotlights", spotlights).put("categories", category.optJSONArray("categories")));
    }

    private static JSONObject find(JSONArray categories, int id) {
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            JSONObject found = category.optInt("id") == id ? category : find(category.optJSONArray("categories"), id);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A plain placeholder: one solid colour that the name picks. */
    static byte[] image(String name) throws Exception {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
