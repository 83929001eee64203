/*
 * Back-end stand-in (see Backend): the media side of the channel, which the data names under
 * $BASE: the stream files, the ad server's VAST tag and the content-licence (DRM) server.
 * A stream file is answered as a one-entry playlist that gives its length (no ENDLIST for a live
 * stream); a file that no clip names is not found. The ad server answers one 15 s linear ad. The
 * licence server grants no licence: it always refuses (403).
 */
package backend;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class MediaArea {

    static final int AD_SECONDS = 15;
    static final int TRAILER_SECONDS = 60;

    static void register(Backend b) throws Exception {
        Map<String, Integer> lengths = new LinkedHashMap<>();
        lengths.put("/media/ad.mp4", AD_SECONDS);
        for (JSONObject clip : b.clips.values()) {
            int seconds = "live".equals(clip.optString("kind")) ? -1 : clip.optInt("duration");
            JSONObject streams = clip.getJSONObject("stream").getJSONObject("streams");
            for (Iterator<String> it = streams.keys(); it.hasNext(); ) {
                JSONArray urls = streams.getJSONArray(it.next());
                for (int i = 0; i < urls.length(); i++)
                    lengths.put(urls.getString(i).substring(b.baseUrl().length()), seconds);
            }
            if (clip.has("spotlight_video"))
                lengths.put(clip.getString("spotlight_video").substring(b.baseUrl().length()), TRAILER_SECONDS);
        }
        for (Map.Entry<String, Integer> media : lengths.entrySet()) {
            final int seconds = media.getValue();
            b.route("GET", Pattern.quote(media.getKey()), c -> "#EXTM3U\n#EXT-X-TARGETDURATION:" + Math.abs(seconds)
                    + "\n#EXTINF:" + Math.abs(seconds) + ".0,\nsegment0.ts\n" + (seconds > 0 ? "#EXT-X-ENDLIST\n" : ""));
        }
        b.route("GET", "/ads/vast\\.xml", c -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"promo\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Channel promo</AdTitle><Creatives><Creative><Linear>"
                + "<Duration>00:00:" + AD_SECONDS + "</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">"
                + b.baseUrl() + "/media/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>\n");
        b.route("POST", "/drm/(\\w+)", c -> Backend.fail(403, "The licence server refused the request."));
    }
}
