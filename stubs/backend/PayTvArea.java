/*
 * Back-end stand-in (see Backend): the pay-TV sign-in, a plain stand-in of the TV provider's
 * sign-in service. A device asks for a registration code; on a second screen the user enters it
 * with their provider and provider user id at /activate; the device's poll then opens a session.
 * A provider user id can also be exchanged for a session directly (authn).
 */
package backend;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class PayTvArea {

    private static final String PENDING = "";

    private final Backend b;
    /** Registration code to the provider user id that activated it, PENDING until then. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private PayTvArea(Backend backend) {
        b = backend;
    }

    static void register(Backend b) {
        PayTvArea a = new PayTvArea(b);
        b.route("GET", "/paytv/providers\\.json", c -> b.channel.getJSONArray("providers"));
        b.route("POST", "/paytv/regcode\\.json", c -> {
            String code = a.newCode();
            return Backend.ok(code).put("next", "Go to " + b.baseUrl() + "/activate and enter the code");
        });
        b.route("GET", "/paytv/regcode/(\\w+)\\.json", c -> {
            String userId = a.codes.get(c.match.group(1));
            if (userId == null)
                return Backend.fail(410, "The code has expired.");
            if (userId.equals(PENDING))
                return Backend.fail(404, "The code is not activated yet.");
            a.codes.remove(c.match.group(1));
            return b.session(a.user(userId));
        });
        b.route("GET", "/activate", c -> page("<form method=\"post\">Code <input name=\"code\"> Provider <input name=\"provider\">"
                + " User <input name=\"user\"> <input type=\"submit\" value=\"Activate\"></form>"));
        b.route("POST", "/activate", c -> page(a.activate(c.param("code"), c.param("provider"), c.param("user"))));
        b.route("POST", "/paytv/authn\\.json", c -> {
            String requestor = b.channel.getJSONObject("options").optString("adobe_pass_requestor_id");
            Backend.User user = a.user(c.param("ext_id"));
            if (!requestor.equals(c.param("requestor_id")))
                return Backend.fail(403, "Unknown requestor.");
            if (user == null)
                return Backend.fail(401, "The provider did not sign this user in.");
            // The session's external id stays the provider user id, which the app posts again at
            // each authorisation.
            JSONObject session = b.session(user);
            session.getJSONObject("data").put("ext_id", c.param("ext_id"));
            return session;
        });
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><body><h1>Activate your device</h1>" + body + "</body></html>";
    }

    private String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++)
            code.append(letters.charAt(random.nextInt(letters.length())));
        codes.put(code.toString(), PENDING);
        return code.toString();
    }

    /** The user with this provider user id, or null. */
    private Backend.User user(String paytvId) {
        for (Backend.User user : b.users) {
            if (user.json.optString("paytv_id").equals(paytvId))
                return user;
        }
        return null;
    }

    private String activate(String code, String provider, String userId) throws Exception {
        boolean known = false;
        JSONArray providers = b.channel.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++)
            known |= providers.getJSONObject(i).getString("id").equals(provider);
        if (code == null || !PENDING.equals(codes.get(code.toUpperCase())))
            return "<p>The code is not valid.</p>";
        if (!known || user(userId) == null)
            return "<p>The provider did not sign you in.</p>";
        codes.put(code.toUpperCase(), userId);
        return "<p>Your device is activated.</p>";
    }
}
