/*
 * Maps a login reply: ResponseCode and Message are kept as raw strings and the Result object is
 * parsed by Gson into the nested Result class, which carries user and role ids, a services URL, a
 * subdomain, an institution id and a logged-once flag. Result implements Serializable as well,
 * since serializing a Login also writes its result field and would otherwise throw
 * NotSerializableException. No field is checked here, so a failed login reply still parses as long
 * as each value fits its type.
 */
package com.torratec.installtool.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Login implements Serializable {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("Message")
    private String message;

    /**
     * Null when the reply has no Result key or sends JSON null, so callers must check it before
     * reading any id from it.
     */
    @SerializedName("Result")
    private Result result;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The result prints through Result.toString, or as 'null' when the reply had none.
        return
                "Login{" +
                        "responseCode = '" + responseCode + '\'' +
                        ",message = '" + message + '\'' +
                        ",result = '" + result + '\'' +
                        "}";
    }

    public static class Result implements Serializable {

        /**
         * Missing keys leave user_id and role_id at 0, which reads the same as a real 0.
         */
        @SerializedName("user_id")
        private int userId;

        @SerializedName("role_id")
        private int roleId;

        @SerializedName("internal_services_url")
        private String internalServicesUrl;

        @SerializedName("subdomain")
        private String subdomain;

        /**
         * Kept as a String while user_id and role_id are ints, so a numeric institution id arrives
         * as its text, for example 12 becomes "12".
         */
        @SerializedName("institution_id")
        private String institutionId;

        /**
         * An int, so a JSON true or false here makes parsing fail, and a missing key reads as 0.
         */
        @SerializedName("is_logged_once")
        private int isLoggedOnce;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getRoleId() {
            return roleId;
        }

        public void setRoleId(int roleId) {
            this.roleId = roleId;
        }

        public String getInternalServicesUrl() {
            return internalServicesUrl;
        }

        public void setInternalServicesUrl(String internalServicesUrl) {
            this.internalServicesUrl = internalServicesUrl;
        }

        public String getSubdomain() {
            return subdomain;
        }

        public void setSubdomain(String subdomain) {
            this.subdomain = subdomain;
        }

        public String getInstitutionId() {
            return institutionId;
        }

        public void setInstitutionId(String institutionId) {
            this.institutionId = institutionId;
        }

        public int getIsLoggedOnce() {
            return isLoggedOnce;
        }

        public void setIsLoggedOnce(int isLoggedOnce) {
            this.isLoggedOnce = isLoggedOnce;
        }

        @Override
        public String toString() {
            return
                    "Result{" +
                            "user_id = '" + userId + '\'' +
                            ",role_id = '" + roleId + '\'' +
                            ",internal_services_url = '" + internalServicesUrl + '\'' +
                            ",subdomain = '" + subdomain + '\'' +
                            ",institution_id = '" + institutionId + '\'' +
                            "}";
        }
    }
}
