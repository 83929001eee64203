/*
 * Back-end stand-in (see Backend): the programme guide of the static site. Each live channel
 * repeats its day's schedule from midnight (UTC); programmes are answered by time.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class GuideArea {

    static final long DAY_MS = 24 * 60 * 60 * 1000L;

    static void register(Backend b) {
        b.route("GET", "/channels/{code}/epgs/channels\\.json", c -> {
            JSONArray channels = new JSONArray();
            for (JSONObject channel : b.liveChannels) {
                JSONObject copy = new JSONObject(channel.toString());
                copy.remove("stream");
                copy.remove("schedule");
                channels.put(copy);
            }
            return Backend.ok(channels);
        });
        b.route("GET", "/channels/{code}/epgs/(\\d+)\\.json", c -> {
            JSONObject channel = b.clips.get(c.group(1));
            if (channel == null || !channel.has("schedule"))
                return Backend.fail(404, "The channel was not found.");
            long from = c.param("from") != null ? Long.parseLong(c.param("from")) : System.currentTimeMillis();
            long to = c.param("to") != null ? Long.parseLong(c.param("to")) : from + 60 * 60 * 1000L;
            return Backend.ok(programmes(channel, from, to));
        });
    }

    /** The channel's programmes that overlap [from, to), epoch ms. */
    static JSONArray programmes(JSONObject channel, long from, long to) throws Exception {
        JSONArray schedule = channel.getJSONArray("schedule");
        JSONArray result = new JSONArray();
        for (long day = from - Math.floorMod(from, DAY_MS); day < to; day += DAY_MS) {
            long start = day;
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject entry = schedule.getJSONObject(i);
                long stop = start + entry.getInt("minutes") * 60000L;
                if (stop > from && start < to)
                    result.put(new JSONObject().put("id", channel.getInt("id")).put("kind", "live")
                            .put("title", entry.getString("title")).put("description", entry.optString("description"))
                            .put("thumbnail", channel.opt("thumbnail")).put("start", start).put("stop", stop)
                            .put("duration", entry.getInt("minutes") * 60));
                start = stop;
            }
        }
        return result;
    }
}
