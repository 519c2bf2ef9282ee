package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import server.CentreServer.Call;
import server.CentreServer.Failure;

/**
 * The sign-in paths of the server replacement: login, the email check, registration, the centre's
 * policies (their text, and a signed-in profile's acceptance), and a plain stand-in for the single
 * sign-on provider's login page, which signs an email in on the app's device. Profiles and those
 * sign-ins live in Routes.
 */
class SignInRoutes {
    private final Routes routes;

    private SignInRoutes(Routes routes) {
        this.routes = routes;
    }

    static void register(Map<String, Routes.Route> table, Routes routes) {
        SignInRoutes signIn = new SignInRoutes(routes);
        table.put("api/v1/accounts/login", signIn::login);
        table.put("api/v1/accounts/check", call -> new JSONObject().put("registered", signIn.byEmail(call.param("email")) != null));
        table.put("api/v1/accounts/register", signIn::register);
        table.put("api/v1/policies/get", signIn::policy);
        table.put("api/v1/policies/set", signIn::accept);
        table.put("sso/login", signIn::ssoLogin);
    }

    private JSONObject byEmail(String email) {
        for (JSONObject profile : routes.profiles.values()) {
            if (!email.trim().isEmpty() && profile.optString("email").equalsIgnoreCase(email.trim())) {
                return profile;
            }
        }
        return null;
    }

    /** The profile whose email and password hash ("key") the call carries. */
    private Object login(Call call) throws Exception {
        JSONObject profile = byEmail(call.param("email"));
        if (profile == null || !profile.optString("password_sha").equals(call.param("key"))) {
            throw new Failure(401, "401", "Sign in", "The email or password is not right.");
        }
        return routes.profileView(profile);
    }

    /** A new profile with one account: the centre's store that takes registrations, in its role. */
    private JSONObject newProfile(String email, String key) throws Exception {
        JSONArray stores = routes.data.getJSONArray("stores");
        JSONObject store = null;
        for (int i = 0; i < stores.length() && store == null; i++) {
            store = stores.getJSONObject(i).has("register_roleid") ? stores.getJSONObject(i) : null;
        }
        JSONObject profile = new JSONObject().put("id", ++routes.lastProfileId).put("email", email).put("password_sha", key)
                .put("accounts", new JSONArray().put(new JSONObject().put("localid", store.getInt("localid"))
                        .put("roleid", store.getInt("register_roleid"))));
        routes.profiles.put(profile.getInt("id"), profile);
        return profile;
    }

    private Object register(Call call) throws Exception {
        String email = call.param("email").trim().toLowerCase(Locale.UK);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || call.param("key").isEmpty() || call.param("firstname").trim().isEmpty()) {
            throw new Failure(400, "400", "Registration", "Please fill in your name, email and password.");
        }
        if (byEmail(email) != null) {
            throw new Failure(400, "400", "Registration", "That email is already registered.");
        }
        JSONObject profile = newProfile(email, call.param("key"))
                .put("firstname", call.param("firstname").trim()).put("lastname", call.param("lastname").trim())
                .put("phone", call.param("phone").trim()).put("marketing", call.param("marketing").equals("1"));
        if (call.param("agree_to_policies").equals("1")) {
            for (int type = 1; type <= 2; type++) {
                routes.acceptedPolicies.computeIfAbsent(profile.getInt("id"), id -> new HashSet<>()).add(routes.policy(type).getInt("id"));
            }
        }
        return routes.profileView(profile);
    }

    /**
     * The provider's page: signs the email in on the device (uid) that the app sends, for the app's
     * next check; its first sign-in makes its profile, with the empty password that the app keeps.
     */
    private Object ssoLogin(Call call) throws Exception {
        String email = call.param("email").trim().toLowerCase(Locale.UK);
        JSONObject profile = byEmail(email) != null ? byEmail(email) : newProfile(email, Routes.sha(""));
        routes.ssoSignIns.put(call.param("uid"), profile.getInt("id"));
        return new CentreServer.Html("<html><body><h1>Single sign-on</h1><p>Signed in as "
                + email.replace("<", "&lt;") + ". Return to the app to go on.</p></body></html>");
    }

    private Object policy(Call call) throws Exception {
        JSONObject policy = routes.policy(call.intParam("typeid"));
        if (policy == null) {
            throw new Failure(404, "404", "Policy", "There is no such policy.");
        }
        return new JSONObject().put("id", policy.getInt("id")).put("policy", policy.getString("policy"))
                .putOpt("accept_privacy_policy_text", policy.opt("accept_privacy_policy_text"));
    }

    /** The signed-in profile accepts the current policy of a type. */
    private Object accept(Call call) throws Exception {
        JSONObject profile = routes.signedIn(call);
        JSONObject policy = routes.policy(call.intParam("typeid"));
        if (policy == null || policy.getInt("id") != call.intParam("policyid")) {
            throw new Failure(400, "400", "Policy", "That policy is not the current one.");
        }
        routes.acceptedPolicies.computeIfAbsent(profile.getInt("id"), id -> new HashSet<>()).add(policy.getInt("id"));
        return null;
    }
}
