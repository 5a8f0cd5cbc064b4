/*
 * Holds the temporary credentials and the SLS endpoint, project and logstore names from the token
 * reply. Every field starts as empty text, and the JSON constructor fills each one from the key of
 * the same name.
 */
package com.galnotra.sdk.logalihelper.base;

import org.json.JSONObject;

/**
 * STS凭证及上报地址
 */
public class SLSCallbackInfo {
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";
    private String endpoint = "";
    private String expedite_endpoint = "";
    private String project = "";
    private String project_game = "";
    private String logstore = "";
    private String logstore_game = "";
    private String sdk_error_logstore = "";

    public SLSCallbackInfo() {
    }

    /**
     * optString gives empty text for a missing key, so a partial reply still yields an object,
     * with blanks where keys were absent.
     */
    public SLSCallbackInfo(JSONObject json) {
        // accessKeyId, accessKeySecret and securityToken together form one set of temporary
        // credentials.
        accessKeyId = json.optString("accessKeyId");
        accessKeySecret = json.optString("accessKeySecret");
        securityToken = json.optString("securityToken");
        endpoint = json.optString("endpoint");
        expedite_endpoint = json.optString("expedite_endpoint");
        project = json.optString("project");
        project_game = json.optString("project_game");
        logstore = json.optString("logstore");
        logstore_game = json.optString("logstore_game");
        sdk_error_logstore = json.optString("sdk_error_logstore");
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getProject_game() {
        return project_game;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getLogstore_game() {
        return logstore_game;
    }

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }
}
