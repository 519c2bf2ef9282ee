package server;

import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import server.CentreServer.Call;
import server.CentreServer.Failure;

/**
 * The profile paths of the server replacement: the signed-in profile's own changes (names, phone,
 * email, password, avatar picture), kept for the rest of the run.
 */
class AccountRoutes {
    private static final String[] FIELDS = {"firstname", "lastname", "phone", "security_phone", "gender", "dob", "age_range", "postcode", "activity"};

    static void register(Map<String, Routes.Route> table, Routes routes) {
        table.put("api/v1/profiles/set", call -> set(routes.signedIn(call), call));
        Map<String, byte[]> avatars = new HashMap<>();
        table.put("api/v1/profile/avatar/set", call -> {
            JSONObject profile = routes.signedIn(call);
            String name = profile.getInt("id") + "." + call.param("extension");
            profile.remove("avatar_url");
            if (!call.param("image_base64").isEmpty()) {
                avatars.put(name, Base64.getMimeDecoder().decode(call.param("image_base64")));
                profile.put("avatar_url", routes.baseUrl + "/cms/avatars/" + name);
            }
            return new JSONObject().put("profile_url", profile.optString("avatar_url"));
        });
        table.put("cms/avatars/*", call -> {
            if (!avatars.containsKey(call.args.get(0))) {
                throw new Failure(404, "404", "Not found", "There is no such picture.");
            }
            return avatars.get(call.args.get(0));
        });
    }

    /** A new password needs the old one; a new email needs the old one to match. */
    private static Object set(JSONObject profile, Call call) throws Exception {
        if (!call.param("old_password_sha").isEmpty()) {
            if (!call.param("old_password_sha").equals(profile.getString("password_sha"))) {
                throw new Failure(400, "400", "Password", "The current password is not right.");
            }
            profile.put("password_sha", call.param("password_sha"));
        }
        if (!call.param("email").isEmpty()) {
            if (!call.param("old_email").equals(profile.optString("email"))) {
                throw new Failure(400, "400", "Email", "The current email is not right.");
            }
            profile.put("email", call.param("email"));
        }
        for (String field : FIELDS) {
            if (call.params.containsKey(field)) {
                profile.put(field, call.param(field));
            }
        }
        return new JSONObject().put("id", profile.getInt("id")).put("firstname", profile.optString("firstname"))
                .put("lastname", profile.optString("lastname")).put("email", profile.optString("email"))
                .put("phone", profile.optString("phone"));
    }
}
