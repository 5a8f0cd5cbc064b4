/*
 * Mutable account details attached to a User, filled through setters and the bound-login-type
 * methods. Bound types live in a map keyed by LoginType, so each type appears at most once and
 * binding it again replaces its params. The bind email, phone and PGS name start as empty strings,
 * while lilithId and lilithToken start null.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Account details of a User: bound login types (each with its params, e.g. bound_id), bound email,
 * phone and Play Games name, Lilith platform id and token, and extra values.
 */
public class UserInfo {
    private final Map<LoginType, Map<String, String>> boundLoginTypes = new HashMap<>();
    private String bindEmail = "";
    private String bindPhone = "";
    private String bindPGSName = "";
    private boolean hasPass;
    private String lilithId;
    private String lilithToken;
    private final Bundle userExtra = new Bundle();

    public void addBoundLoginType(LoginType loginType) {
        addBoundLoginType(loginType, new HashMap<>());
    }

    /**
     * The params map is stored as given, not copied, so later changes made by the caller show
     * through here.
     */
    public void addBoundLoginType(LoginType loginType, Map<String, String> params) {
        boundLoginTypes.put(loginType, params);
    }

    public void removeBoundLoginType(LoginType loginType) {
        boundLoginTypes.remove(loginType);
    }

    /**
     * Abroad: whether any login type is bound to the account yet.
     */
    public boolean aboradHasBindAnyOne() {
        return !boundLoginTypes.isEmpty();
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindPGSName() {
        return bindPGSName;
    }

    public void setBindPGSName(String bindPGSName) {
        this.bindPGSName = bindPGSName;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public void setLilithId(String lilithId) {
        this.lilithId = lilithId;
    }

    public void setLilithToken(String lilithToken) {
        this.lilithToken = lilithToken;
    }

    public void putUserExtra(Bundle extra) {
        // A null Bundle is ignored; otherwise its entries are merged in, overwriting keys already
        // present and keeping the rest.
        if (extra != null) userExtra.putAll(extra);
    }
}
