/*
 * Keeps one instance whose user and detail fields are volatile, so a write on one thread is seen
 * by reads on any other. Setting the user to null clears it but leaves the uid and token last
 * given to AliLogerLocalParmsCenter in place.
 */
package com.galnotra.sdk.account.base.manager;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.ConfigConstants;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

/**
 * Holds the signed-in user and its platform detail.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private volatile User currentUser;
    private volatile UserDetail currentUserDetail;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /** The user's uid and token also go to the log pipeline, for its credential requests. */
    public void setCurrentUser(User user) {
        currentUser = user;
        if (user != null) {
            AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
            AliLogerLocalParmsCenter.getInstance().setAppToken(user.getAppToken());
        }
    }

    public void setCurrentUserDetail(UserDetail userDetail) {
        currentUserDetail = userDetail;
    }

    /**
     * Auto-login is on when the app's lilith_sdk_switcher_login_auto setting says so.
     */
    public boolean isAutoLoginSupported() {
        // Not cached: every call reads the config again.
        return SDKConfig.INSTANCE.getConfigParams().bool(ConfigConstants.KEY_INFO_SDK_SWITCHER_LOGIN_AUTO);
    }
}
