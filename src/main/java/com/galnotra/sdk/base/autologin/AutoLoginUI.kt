/*
 * Drives the auto-login chooser and the display of saved accounts. showAutoLoginDialog reads the
 * saved users in reversed order and opens a selection dialog only when there is more than one. It
 * routes the chosen user to the listener's onSuccess and a fresh login request to shouldLogin.
 * With one user or none, or on any exception, it calls onFail instead. refreshAutoLoginIconAndName
 * picks an icon per login type and sets the name through getFinalName. getFinalName falls back to
 * getDefaultName's per-type label when the saved name is blank.
 */
package com.galnotra.sdk.base.autologin

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.common.util.LLog

object AutoLoginUI {
    private const val TAG = "AutoLoginUI"

    /**
     * Returns whatever show() yields when the dialog is displayed and null on every other path.
     * The user's choice reaches the caller only through listener, never through the return value.
     */
    fun showAutoLoginDialog(
        activity: Activity,
        title: String,
        canClose: Boolean,
        listener: AutoLoginUtil.onAutoLoginResultListener,
    ): ParkSelectedAutoLoginDialog? {
        try {
            val autoLoginUsers = AutoLoginUtil.getReversedAutoLoginUsers()
            // Example: with two saved users the chooser appears. With one user or an empty list,
            // onFail is called at once, so a lone saved account never gets a chooser.
            if (autoLoginUsers.size > 1){
                // Both buttons answer only through listener. The negative button ignores which
                // user is selected and always asks for a normal login.
                return ParkSelectedAutoLoginDialog(activity, autoLoginUsers)
                    .setTitle(title)
                    .setCancelable(false)
                    .setClosable(canClose)
                    .setNegativeBtn(activity.getString(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content), { autoLoginUser: AutoLoginUser? ->
                        listener.shouldLogin()
                    })
                    .setPositiveBtn(activity.getString(R.string.lilith_sdk_new_login), { autoLoginUser: AutoLoginUser? ->
                        if (autoLoginUser == null || autoLoginUser.isEmpty()) {
                            // A null or empty selection falls back to shouldLogin instead of
                            // attempting auto-login with no account.
                            LLog.d(
                                TAG,
                                "showAutoLoginDialog: autoLoginUser nullOrEmpty"
                            )
                            listener.shouldLogin()
                        } else {
                            listener.onSuccess(autoLoginUser)
                        }
                    }).show()
            } else {
                LLog.d(TAG, "showAutoLoginDialog: autoLoginUsers <= 1")
                listener.onFail()
            }
        } catch (e: Exception) {
            // Any exception, including one from building or showing the dialog, is logged at debug
            // level, reported as onFail and answered with null.
            LLog.d(TAG, "showAutoLoginDialog: fail $e")
            listener.onFail()
            return null
        }
        return null
    }

    fun refreshAutoLoginIconAndName(
        context: Context?,
        ivIcon: ImageView?,
        tvName: TextView?,
        autoLoginUser: AutoLoginUser?,
    ) {
        // Nothing changes without a context or a user, while a null ivIcon or tvName only skips
        // that one view.
        if (context == null || autoLoginUser == null) return
        // Login types without a branch, such as a null type, leave the current icon in place. The
        // email type and the type listed beside it share one drawable.
        when (autoLoginUser.loginType) {
            TYPE_QUICK_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_visitor,
                    null
                )
            )

            TYPE_QQ_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_auto_login_qq,
                    null
                )
            )

            TYPE_WECHAT_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_auto_login_wechat,
                    null
                )
            )

            TYPE_WEIBO_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_auto_login_weibo,
                    null
                )
            )

            TYPE_GOOGLE_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_new_use_google,
                    null
                )
            )

            TYPE_FACEBOOK_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_new_use_facebook,
                    null
                )
            )

            TYPE_STEAM_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_icon_steam,
                    null
                )
            )

            TYPE_TWITTER_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_icon_twitter,
                    null
                )
            )

            TYPE_TIKTOK_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_new_use_tiktok,
                    null
                )
            )

            TYPE_LINE_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_new_use_line,
                    null
                )
            )

            TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_sp_uiless_google_play_games,
                    null
                )
            )

            TYPE_MOBILE_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_auto_login_mobile,
                    null
                )
            )

            TYPE_EMAIL_LOGIN, TYPE_LILITH_LOGIN -> ivIcon?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    R.drawable.lilith_sdk_auto_login_email,
                    null
                )
            )

            else -> {}
        }

        // The name is set even when the type had no icon branch, so text and icon can come from
        // different states.
        tvName?.text = getFinalName(context, autoLoginUser.name, autoLoginUser.loginType)
    }

    /**
     * Without a context the raw name is returned even if blank, falling back to an empty string
     * only for null. With a context, a null, empty or whitespace-only name is replaced. Example:
     * name "  " with TYPE_QQ_LOGIN gives that type's nickname string.
     */
    fun getFinalName(context: Context?, name: String?, loginType: LoginType?): String {
        if (context == null) {
            return name ?: ""
        }
        return if (name.isNullOrBlank()) getDefaultName(context, loginType) else name
    }

    /**
     * Most types read a string resource. TYPE_QUICK_LOGIN chooses between two fixed texts using
     * SDKConfig.isForeign(), and TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN returns fixed text. Mobile,
     * email and null types fall to the empty string, so getFinalName can still yield an empty
     * name.
     */
    fun getDefaultName(context: Context?, loginType: LoginType?): String {
        if (context == null) return ""
        return when (loginType) {
            TYPE_QUICK_LOGIN -> if (SDKConfig.isForeign()) "Player" else "玩家"
            TYPE_QQ_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_qq_nick_name)

            TYPE_WECHAT_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_wechat_nick_name)

            TYPE_WEIBO_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_weibo_nick_name)

            TYPE_GOOGLE_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_google_nick_name)

            TYPE_FACEBOOK_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_facebook_nick_name)

            TYPE_STEAM_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_steam_nick_name)

            TYPE_TWITTER_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_twitter_nick_name)

            TYPE_TIKTOK_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_tiktok_nick_name)

            TYPE_LINE_LOGIN -> context.getResources()
                .getString(R.string.lilith_sdk_auto_login_line_nick_name)

            TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
            else -> ""
        }
    }
}
