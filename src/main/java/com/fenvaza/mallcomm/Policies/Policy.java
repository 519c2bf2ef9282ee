/*
 * Keeps a shared, lock-guarded cache of the current user's status for the terms and conditions and
 * the privacy policy, and per-type instances that load and accept one policy's text. fetchPolicies
 * clears the cache, fills it from a single status request, and for terms only falls back to the
 * acceptance stored locally in ProfileInfo. The static accessors read the cache under the same
 * lock, and needsAcceptance also checks the enforced ids that dismissPolicy records. An instance's
 * loadPolicy fetches text through policies/get, or the terms endpoint as fallback, and
 * acceptPolicy posts policies/set or, for terms, saves acceptance locally and in the cache.
 */
package com.fenvaza.mallcomm.Policies;

import android.content.Context;
import android.content.SharedPreferences;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.DataBaseWithORM.ProfileInfo;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.Registration.RegistrationData;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.data.Api;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class Policy {
    public static final HashMap<Integer, String> labels = new HashMap<Integer, String>();
    /**
     * Both types normally stay present as keys, and a null value means no policy is known for that
     * type; this map is also the lock that guards dismissedIds.
     */
    private static final HashMap<PolicyType, PolicyState> policyCache = new HashMap<>();
    /**
     * Enforced ids of non-enforced policies the user dismissed; they persist across resetCache and
     * are cleared only by resetAll.
     */
    private static final HashSet<Integer> dismissedIds = new HashSet<>();
    private PolicyType type;

    /**
     * Stays 0 when no server id is known, and acceptPolicy only contacts the server when it is
     * above 0.
     */
    private int policyId;
    private String policyText = "";
    private String acceptPrivacyPolicyText = null;

    /**
     * Rebuilds the cache from the server; in offline mode it returns at once and leaves the cache
     * as it was.
     */
    public static void fetchPolicies() {
        if (AppState.isOfflineMode()) return;
        synchronized (policyCache) {
            // Clearing first means entries from an earlier fetch never survive, and every path
            // below starts with both keys mapped to null.
            resetCache();
            try {
                // Both types are queried in one call with their codes joined, for example "1,2".
                ApiResult policies = Api.PolicyStatus.request(PolicyType.TermsAndConditions.code + "," + PolicyType.PrivacyPolicy.code).execute();
                if (policies.isSuccess()) {
                    JSONObject policiesObject = policies.getResultObject();
                    if (policiesObject != null) {
                        // The response is keyed by the type code as a string, for example "1";
                        // fromJson yields null when the policy does not exist, which leaves that
                        // type with no policy.
                        if (policiesObject.has(String.valueOf(PolicyType.TermsAndConditions.code))) {
                            JSONObject termsJson = policiesObject.getJSONObject(String.valueOf(PolicyType.TermsAndConditions.code));
                            policyCache.put(PolicyType.TermsAndConditions, PolicyState.fromJson(termsJson));
                        }
                        if (policiesObject.has(String.valueOf(PolicyType.PrivacyPolicy.code))) {
                            JSONObject privacyJson = policiesObject.getJSONObject(String.valueOf(PolicyType.PrivacyPolicy.code));
                            policyCache.put(PolicyType.PrivacyPolicy, PolicyState.fromJson(privacyJson));
                        }
                    }
                } else if (policies.isNetworkIssue()) {
                    // On a network issue the local fallback is skipped, so both entries stay null
                    // and hasPolicy and needsAcceptance report false.
                    return;
                }
            } catch (Exception ex) {
                MallcommApplication.logException(ex);
            }

            // Reached after a success without a terms entry, a non-network failure or an
            // exception; only terms get a local fallback.
            if (policyCache.get(Policy.PolicyType.TermsAndConditions) == null) {
                //Checking if user accepted Terms and Conditions (ONLY FOR Terms and Conditions)
                //Fallback to the locally stored acceptance
                try {
                    SharedPreferences pref = MallcommApplication.getAppContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                    int profileId = RequestBuilder.getProfileId();
                    int centreId = pref.getInt("centreid", 0);
                    ProfileInfo profileInfo = ProfileInfo.getProfileInfo(MallcommApplication.getAppContext(), profileId, centreId);
                    if (profileInfo != null) {
                        // This fallback state is enforced, with an enforced id of 0 and empty
                        // alert text.
                        policyCache.put(Policy.PolicyType.TermsAndConditions, new PolicyState(profileInfo.confirmedTermsAndConditions));
                    } else {
                        policyCache.put(Policy.PolicyType.TermsAndConditions, new PolicyState(false));
                    }

                } catch (Exception ex) {
                    MallcommApplication.logException(ex);
                }
            }
        }
    }

    /**
     * Explicit null entries make both types known but empty; the accessors treat a missing key and
     * a null value the same way.
     */
    public static void resetCache() {
        synchronized (policyCache) {
            policyCache.clear();
            policyCache.put(PolicyType.TermsAndConditions, null);
            policyCache.put(PolicyType.PrivacyPolicy, null);
        }
    }

    public static String getAlertText(PolicyType type) {
        synchronized (policyCache) {
            if (!policyCache.containsKey(type)) return "";
            PolicyState state = policyCache.get(type);
            if (state != null) {
                return state.alertText;
            }
            return "";
        }
    }

    public static boolean isEnforced(PolicyType type) {
        synchronized (policyCache) {
            if (!policyCache.containsKey(type)) return false;
            PolicyState state = policyCache.get(type);
            if (state != null) {
                return state.enforced;
            }
            return false;
        }
    }

    public static boolean hasPolicy(PolicyType type) {
        synchronized (policyCache) {
            if (!policyCache.containsKey(type)) return false;
            PolicyState state = policyCache.get(type);
            return state != null;
        }
    }

    /**
     * True only when a state exists, is not accepted and its enforced id was not dismissed; for
     * example, a non-enforced policy with enforced id 7 that was dismissed stays false until
     * resetAll.
     */
    public static boolean needsAcceptance(PolicyType type) {
        synchronized (policyCache) {
            if (!policyCache.containsKey(type)) return false;
            PolicyState state = policyCache.get(type);
            if (state != null) {
                return !state.accepted && !dismissedIds.contains(state.enforcedId);
            } else {
                return false;
            }
        }
    }

    public static void resetAll() {
        synchronized (policyCache) {
            dismissedIds.clear();
            resetCache();
        }
    }

    /**
     * Enforced policies cannot be dismissed; the dismissal is keyed by enforced id, so it also
     * covers states fetched later with the same id.
     */
    public static void dismissPolicy(PolicyType type) {
        synchronized (policyCache) {
            if (!policyCache.containsKey(type)) return;
            PolicyState policyState = policyCache.get(type);
            if (policyState != null && !policyState.enforced) {
                dismissedIds.add(policyState.enforcedId);
            }
        }
    }

    /**
     * Any failure, including a response whose results lack "id" or "policy", ends in
     * loadTermsFallback; FileNotFoundException is not logged.
     */
    public ResultStatus loadPolicy(Context context, RegistrationData registrationData) {
        try {
            final String policyUrl = new RequestBuilder(context).buildRegistrationUrl(registrationData, "policies/get", "typeid=" + type.code);
            JSONObject policyResponse = JsonApiClient.fetchJson(policyUrl);
            ResultStatus resultStatus = ResultStatus.fromJson(policyResponse);
            if (resultStatus == ResultStatus.Success) {
                JSONObject result = policyResponse.getJSONObject("results");
                if ((result != null) && result.has("id") && result.has("policy")) {
                    policyId = result.getInt("id");
                    policyText = result.getString("policy");
                    if (result.has("accept_privacy_policy_text"))
                        acceptPrivacyPolicyText = result.getString("accept_privacy_policy_text");
                    return resultStatus;
                }
            }
        } catch (FileNotFoundException ffe) {
            // ignored
        } catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
        return loadTermsFallback(registrationData);
    }

    /**
     * Only terms have a fallback, and privacy returns Unknown; policyId becomes 0, so a later
     * acceptPolicy takes the local path.
     */
    public ResultStatus loadTermsFallback(RegistrationData registrationData) {
        switch (type) {
            case TermsAndConditions:
                try {
                    ApiResult apiResult = Api.TermsAndConditions.request(registrationData.code).execute();
                    if (apiResult.isSuccess()) {
                        policyId = 0;
                        policyText = JsonApiClient.optString(apiResult.getJsonObject(), "results");
                        return ResultStatus.Success;
                    }
                } catch (Exception ex) {
                    MallcommApplication.logException(ex);
                }
                break;
        }
        return ResultStatus.Unknown;
    }

    /**
     * With a server id the server's parsed status is returned as is, and only an exception reaches
     * the local fallback below.
     */
    public ResultStatus acceptPolicy(Context context) {
        if (policyId > 0) {
            try {
                final String url = new RequestBuilder(context).buildUrl("policies/set",
                        "policyid=" + policyId,
                        "typeid=" + type.code
                );
                JSONObject jsonObject = JsonApiClient.fetchJson(url);
                ResultStatus resultStatus = ResultStatus.fromJson(jsonObject);
                if (resultStatus == ResultStatus.Success) {
                    // Writes the shared cache under its lock, as the static accessors do.
                    synchronized (policyCache) {
                        // The entry may be null if fetchPolicies found none, in which case a new
                        // enforced, accepted state is stored.
                        final PolicyState policyState = policyCache.get(type);
                        if (policyState != null) {
                            policyState.accepted = true;
                        } else {
                            policyCache.put(type, new PolicyState(true));
                        }
                    }
                }
                return resultStatus;
            } catch (FileNotFoundException fex) {
                // ignore
            } catch (Exception ex) {
                MallcommApplication.logException(ex);
            }
        }

        // Reached when policyId is 0 or the request threw; acceptance is stored under the same
        // profile and centre ids that fetchPolicies reads back.
        if (type == PolicyType.TermsAndConditions) {
            //Fallback for Terms and Conditions: mark them as accepted locally
            //Saving user choice to local database
            try {
                SharedPreferences pref = MallcommApplication.getAppContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                int locationId = pref.getInt("centreid", 0);
                int userId = RequestBuilder.getProfileId();

                Logger.log("TERMS", "profileid: "+userId);
                Logger.log("TERMS", "centreid: "+locationId);
                Logger.log("TERMS", "put in the database TRUE");

                ProfileInfo profileInfo = new ProfileInfo(userId, locationId, true);
                ProfileInfo.createOrUpdate(MallcommApplication.getAppContext(), profileInfo);
            } catch (Exception ex) {
                MallcommApplication.logException(ex);
            }
            //Saving confirmation to cache
            policyCache.put(Policy.PolicyType.TermsAndConditions, new PolicyState(true));
            // Success is returned even when the database write threw, since that exception is only
            // logged.
            return ResultStatus.Success;
        }
        return ResultStatus.Unknown;
    }

    public String getAcceptPrivacyPolicyText() {
        return acceptPrivacyPolicyText;
    }

    public String getPolicyText() {
        return policyText;
    }

    public int getPolicyId() {
        return policyId;
    }

    public PolicyType getType() {
        return type;
    }

    /**
     * Depends on policyText, which defaults to "" and is set by loadPolicy, the fallback or a
     * constructor.
     */
    public boolean hasPolicyText() {
        return policyText.length() > 0;
    }

    public Policy(PolicyType type) {
        this.type = type;
    }

    public Policy(PolicyType type, int policyId, String policyText) {
        this.type = type;
        this.policyId = policyId;
        this.policyText = policyText;
    }

    public Policy(PolicyType type, int policyId, String policyText, String acceptPrivacyPolicyText) {
        this.type = type;
        this.policyId = policyId;
        this.policyText = policyText;
        this.acceptPrivacyPolicyText = acceptPrivacyPolicyText;
    }

    /**
     * If the result is not a success, the defaults stay: id 0, text "" and null accept text.
     */
    public Policy(PolicyType type, ApiResult<Policy> apiResult) {
        this.type = type;
        if (apiResult.isSuccess()) {
            JSONObject resultObject = apiResult.getResultObject();
            policyId = JsonApiClient.optIntOrZero(resultObject, "id");
            policyText = JsonApiClient.optString(resultObject, "policy");
            acceptPrivacyPolicyText = JsonApiClient.optString(resultObject, "accept_privacy_policy_text");
        }
    }

    /**
     * The code is sent as typeid and is the key used in the status response.
     */
    public enum PolicyType {
        TermsAndConditions(1),
        PrivacyPolicy(2);

        public final int code;

        PolicyType(int code) {
            this.code = code;
        }

        public String getTitle() {
            switch (this) {
                case PrivacyPolicy:
                    return MallcommApplication.getStringResource(R.string.privacy_policy);
                case TermsAndConditions:
                    return MallcommApplication.getStringResource(R.string.title_activity_terms_and_conditions);
            }
            return "";
        }
    }
}
