/*
 * Classifies API outcomes and converts between statuses and the codes used by response bodies and
 * HTTP, so ApiResult can set its status from either.
 */
package com.fenvaza.mallcomm.async;

import org.json.JSONObject;

public enum ResultStatus {
    Success, LoginTimeOut, Unauthorised, Unknown, NetworkIssue, Cancelled;


    public static ResultStatus fromJson(JSONObject data) {
        try {
            if (data != null) {
                if (data.has("code")) {
                    return ResultStatus.fromCode(data.getString("code"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResultStatus.Unknown;
        }
        return ResultStatus.Unknown;
    }


    /**
     * Exact codes are checked before the prefix rule. Example: "401648" gives LoginTimeOut,
     * "40199" gives Unauthorised, and "500" or null gives Unknown.
     */
    public static ResultStatus fromCode(String code) {
        if (code != null) {
            switch (code) {
                case "200":
                    return Success;
                case "401":
                    return Unauthorised;
                case "440":
                case "401648":
                    return LoginTimeOut;
                case "0":
                    return NetworkIssue;
                default:
                    if (code.startsWith("401")) {
                        return Unauthorised;
                    } else {
                        return Unknown;
                    }
            }
        }

        return ResultStatus.Unknown;
    }


    /**
     * Any 2xx code gives Success and 401 gives Unauthorised; everything else, including 0, gives
     * Unknown.
     */
    public static ResultStatus fromHttpCode(int code) {
        if (code == 200) {
            return Success;
        } else if (code == 401) {
            return Unauthorised;
        } else if (code < 200 || code >= 300) {
            return Unknown;
        } else {
            return Success;
        }
    }


    /**
     * Reverses fromCode for four statuses; Unknown and Cancelled give "", which fromCode maps back
     * to Unknown.
     */
    public String getCode() {
        switch (this) {
            case Success:
                return "200";
            case Unauthorised:
                return "401";
            case LoginTimeOut:
                return "440";
            case NetworkIssue:
                return "0";

            default:
                return "";
        }
    }


    public JSONObject toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("code", getCode());
            return root;
        } catch (Exception e) {
            return new JSONObject();
        }
    }


    /**
     * Builds a result from the one-key body {"code": getCode()}, so it carries that code, and for
     * all but Unknown and Cancelled a code suffix in its messages.
     */
    public <Type> ApiResult<Type> toResult() {
        return ApiResult.fromJson(toJson());
    }

}
