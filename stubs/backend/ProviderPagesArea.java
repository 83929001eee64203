/*
 * Back-end stand-in (see Backend): the pay-TV provider's side of the AccessEnabler sign-in, a
 * plain stand-in of that sign-in service. The login page signs a provider user (their provider
 * user id, "paytv_id" in users.json) in on one device and sends the browser to the app's redirect
 * URL; the AccessEnabler then fetches that sign-in (authn). The logout page ends it. The
 * validation service checks a short media token: for the asked resource, not expired, and of a
 * user signed in with the requestor; it answers nothing when the token is valid, else the reason.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class ProviderPagesArea {

    private final Backend b;
    /** "requestor_id device_id" to the sign-in: {"userID", "mvpd"}. */
    private final Map<String, JSONObject> signedIn = new ConcurrentHashMap<>();

    private ProviderPagesArea(Backend backend) {
        b = backend;
    }

    static void register(Backend b) {
        ProviderPagesArea a = new ProviderPagesArea(b);
        b.route("GET", "/adobepass/authenticate/saml", c -> a.loginPage(c, ""));
        b.route("POST", "/adobepass/authenticate/saml", a::logIn);
        b.route("GET", "/adobepass/authn", c -> {
            JSONObject data = a.signedIn.get(key(c));
            return data != null ? Backend.ok(data) : Backend.fail(401, "Nobody signed in on this device.");
        });
        b.route("GET", "/adobepass/logout", c -> {
            a.signedIn.remove(key(c));
            return redirect(c.param("redirect_url"));
        });
        b.route("POST", "/adobe/validate", c -> a.validate(decode(c.param("mediaToken")), decode(c.param("resource"))));
    }

    private static String key(Backend.Call c) {
        return c.param("requestor_id") + " " + c.param("device_id");
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String redirect(String url) {
        return "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                + "<body><a href=\"" + url + "\">Continue</a></body></html>";
    }

    private String provider(String id) throws Exception {
        JSONArray providers = b.channel.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("id").equals(id))
                return providers.getJSONObject(i).getString("name");
        }
        return null;
    }

    private String loginPage(Backend.Call c, String message) throws Exception {
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[]{"requestor_id", "device_id", "mso_id", "redirect_url"}) {
            hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(c.param(name) == null ? "" : c.param(name)).append("\">");
        }
        return "<!DOCTYPE html><html><body><h1>Sign in with " + provider(c.param("mso_id")) + "</h1>" + message
                + "<form method=\"post\">" + hidden + "User <input name=\"user\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>";
    }

    private Object logIn(Backend.Call c) throws Exception {
        String user = c.param("user");
        boolean known = false;
        for (Backend.User u : b.users)
            known |= user != null && u.json.optString("paytv_id").equals(user);
        if (!known || provider(c.param("mso_id")) == null)
            return loginPage(c, "<p>The provider did not sign you in.</p>");
        signedIn.put(key(c), new JSONObject().put("userID", user).put("mvpd", c.param("mso_id")));
        return redirect(c.param("redirect_url"));
    }

    private String validate(String token, String resource) throws Exception {
        JSONObject t = new JSONObject(token);
        if (!t.optString("resource").equals(resource))
            return "The token is for another resource.";
        if (t.optLong("expires") < System.currentTimeMillis())
            return "The token has expired.";
        for (Map.Entry<String, JSONObject> entry : signedIn.entrySet()) {
            if (entry.getKey().startsWith(t.optString("requestor") + " ") && entry.getValue().optString("userID").equals(t.optString("userID")))
                return null;
        }
        return "The provider did not sign this user in.";
    }
}
