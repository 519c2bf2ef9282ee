package server;

import org.json.JSONObject;

import java.util.Map;

import server.CentreServer.Call;
import server.CentreServer.Failure;

/**
 * The profile paths of the server replacement: the signed-in profile's own changes (names, phone,
 * email, password), kept for the rest of the run.
 */
class AccountRoutes {
    private static final String[] FIELDS = {"firstname", "lastname", "phone", "security_phone", "gender", "dob", "age_range", "postcode", "activity"};

    static void register(Map<String, Routes.Route> table, Routes routes) {
        table.put("api/v1/profiles/set", call -> set(routes.signedIn(call), call));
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
