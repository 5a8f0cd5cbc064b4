/*
 * Reads account state for callers. The current user comes straight from UserManager. The
 * auto-login user is the first entry of AutoLoginUtil's reversed list, and null when that list is
 * empty.
 */
package com.galnotra.sdk.account;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;

import java.util.List;

/**
 * The account service other areas reach through ServiceManager: the current user and the latest
 * stored auto-login user (null when none).
 */
public class AccountService {

    public User getCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public AutoLoginUser getAutoLoginUser() {
        List<AutoLoginUser> users = AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers();
        return users.isEmpty() ? null : users.get(0);
    }
}
