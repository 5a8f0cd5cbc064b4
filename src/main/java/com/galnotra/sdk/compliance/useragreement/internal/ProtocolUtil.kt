/*
 * Stores, in SharedPreferences, whether the agreement dialog was shown or confirmed and which EULA
 * version was accepted, and decides whether to show the agreement view again. The boolean tag and
 * the stored version are read through getTag and getVersion, while SPUtil holds two further
 * markers used by the regional checks. isShouldShowProtocolView is the entry point: it checks the
 * error sentinel, then the tag, then hands off to the foreign or domestic check. The broadcasts
 * tell receivers in the app whether the user confirmed or refused.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import kotlin.jvm.JvmStatic

object ProtocolUtil {
    private const val TAG = "ProtocolUtil"

    /**
     * default value when no version is stored
     */
    const val VERSION_DEFAULT = -1L

    /**
     * Only isNotShowProtocolWhenError treats this value specially, and only on the foreign path.
     */
    const val VERSION_NO_AGREE = -2L

    /**
     * when core config eula version error, localVersion is '-3'
     */
    const val VERSION_ERROR_DEFAULT = -3L

    /**
     * Re-read from SDKConfig on every access; when it is null, the writes do nothing and the reads
     * fall back to their defaults.
     */
    private val context: Context?
        get() = SDKConfig.context

    /**
     * 用户点击授权
     */
    @JvmStatic
    fun putTag(context: Context?, isShowed: Boolean) {
        // commit() writes synchronously, so a read straight after sees the new value.
        context?.getSharedPreferences(SPConstants.SP_NAME_PRIVACY_TAG, Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, isShowed)
            ?.commit()
    }

    /**
     * 获取用户条约点击状态
     */
    @JvmStatic
    fun getTag(context: Context?): Boolean? {
        // Three-valued: null means no context or the key was never written, so callers comparing
        // with true or false treat null as neither.
        return context?.run {
            val sp = getSharedPreferences(
                SPConstants.SP_NAME_PRIVACY_TAG,
                Context.MODE_PRIVATE
            )
            if (!sp.contains(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL)) {
                null
            } else {
                sp.getBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, false)
            }
        }
    }

    /**
     * 保存条约版本
     */
    @JvmStatic
    fun putVersion(version: Long) {
        // Synchronous commit, so an isShouldShowProtocol* call straight after reads this version.
        context?.getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong(SPConstants.SP_KEY_EULA_VERSION, version)
            ?.commit()
    }

    /**
     * 获取条约版本
     */
    @JvmStatic
    fun getVersion(): Long {
        // VERSION_DEFAULT covers both a missing context and a missing key.
        return context?.getSharedPreferences(
            SPConstants.SP_NAME_VERSION_NOTIFY,
            Context.MODE_PRIVATE
        )?.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT) ?: VERSION_DEFAULT
    }

    /**
     * 用户确认了条约的广播
     */
    @JvmStatic
    fun sendUserConfirmBroadcast(context: Context) {
        LLog.d(TAG, "sendUserConfirmBroadcast")
        // Extra type 29 marks confirmation, and setPackage keeps delivery inside this app.
        val confirmIntent =
            Intent(Constants.BroadcastConstants.getRequiredAction(context)).putExtra("type", 29)
        confirmIntent.setPackage(context.packageName)
        context.sendBroadcast(confirmIntent)
    }

    /**
     * 用户没通过Eula验证的广播
     */
    @JvmStatic
    fun sendUserNoAgreeBroadcast(context: Context?) {
        context?.run {
            LLog.d(TAG, "sendUserNoAgreeBroadcast: ")
            // Extra type 23 marks refusal, which lets receivers tell it apart from the confirm
            // broadcast.
            Intent(Constants.BroadcastConstants.getRequiredAction(this))
                .putExtra("type", 23)
                .let {
                    sendBroadcast(it)
                }
        }
    }

    /**
     * 当发生错误的时候，是否需要重新弹出协议弹窗，认证过的用户不重新弹
     */
    fun isNotShowProtocolWhenError(): Boolean {
        // Returns true when a real version is stored or the tag is true. For example, version 5
        // gives true, while -2 with a null tag gives false abroad and true at home.
        val localVersion = getVersion()
        val isShowedProtocol = getTag(context)
        if (SDKConfig.isForeign()) {
            if ((localVersion != VERSION_DEFAULT && localVersion != VERSION_NO_AGREE && localVersion != VERSION_ERROR_DEFAULT)
                || isShowedProtocol == true
            ) {
                return true
            }
        } else {
            // Unlike the foreign branch, VERSION_NO_AGREE counts as an accepted version here.
            if (localVersion != VERSION_DEFAULT && localVersion != VERSION_ERROR_DEFAULT || (isShowedProtocol == true)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否应该展示条约View
     */
    @JvmStatic
    fun isShouldShowProtocolView(eulaVersion: Long): Boolean {
        // The order matters: the error sentinel always forces the view, and so does a tag
        // explicitly stored as false. A null tag falls through to the regional check.
        return if (getVersion() == VERSION_ERROR_DEFAULT) {
            // 发生错误
            true
        } else if (getTag(context) == false) {
            // 没有点击过条约
            true
        } else {
            if (SDKConfig.isForeign()) {
                ProtocolUtil.isShouldShowProtocolAbroad(eulaVersion)
            } else {
                ProtocolUtil.isShouldShowProtocolDomestic(eulaVersion)
            }
        }
    }

    /**
     * 海外用户 是否应该展示条约View
     *
     */
    @JvmStatic
    fun isShouldShowProtocolAbroad(eulaVersion: Long): Boolean {
        LLog.d(TAG, "isShouldShowProtocolAbroad: ")
        val sp =
            context?.getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
        val localVersion = sp?.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT)
            ?: VERSION_DEFAULT
        LLog.d(TAG, "localVersion $localVersion, eulaVersion $eulaVersion")
        // A stored version newer than the server's never shows the view: with local 7 and eula 5,
        // the result is false.
        if (localVersion > eulaVersion) {
            return false
        }

        // A one-shot flag that, when versions match, forces the view once and is then removed.
        val isShouldShowTermViewLocalTag =
            SPUtil.getBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG, false)
        LLog.d(TAG, "isShouldShowTermViewLocalTag $isShouldShowTermViewLocalTag")
        if (isShouldShowTermViewLocalTag && localVersion == eulaVersion) {
            SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
            return true
        }

        if (localVersion == eulaVersion) {
            // 条约版本一致
            return false
        } else if (!isShouldShowTermViewLocalTag && localVersion == VERSION_DEFAULT) {
            // Only a stored version of -1 with no flag reaches here. A user with an auto-login
            // account is checked against the SPUtil version marker.
            val isUserConfirm = ServiceManager.getInstance()
                .get(AccountService::class.java)?.autoLoginUser != null
            if (isUserConfirm) {
                // 本地版本号
                val localVersionTag =
                    SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0L)
                LLog.d(TAG, "localVersionTag $localVersionTag")
                // The marker defaults to 0, so with eula 4 and no marker the result is true. A
                // marker of 4 adopts version 4 and returns false.
                if (eulaVersion > localVersionTag) {
                    // eula 版本大于 本地版本
                    return true
                }
                // 更新sp中的版本号
                sp?.edit()?.putLong(SPConstants.SP_KEY_EULA_VERSION, eulaVersion)?.apply()
                // 再把存储的tag除
                sp?.edit()?.remove(SPConstants.SP_KEY_LOCAL_VERSION_TAG)?.apply()
                SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
                return false
            }
        }
        // Any other case shows the view, e.g. local 3 with eula 5, or -1 with no auto-login user.
        return true
    }

    /**
     * 是否展示条约
     */
    @JvmStatic
    fun isShouldShowProtocolDomestic(eulaVersion: Long): Boolean {
        val localVersion = getVersion()
        // Without the SPUtil marker, the decision is just eula > local: with -1 and 2, the view is
        // shown.
        val isExist = SPUtil.contains(SPConstants.SP_KEY_LOCAL_VERSION_TAG)
        if (!isExist) {
            return if (eulaVersion > localVersion) {
                true
            } else {
                false
            }
        } else {
            // 本地版本号
            val localVersionTag =
                SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0L)
            LLog.d(TAG, "eulaVersion() $eulaVersion localVersionTag $localVersionTag localVersion $localVersion")
            val isUserConfirm = getTag(context)
            // A confirmed user with a marker of 0 and no stored version adopts the server version
            // silently.
            if (isUserConfirm == true &&
                localVersionTag == 0L && localVersion == VERSION_DEFAULT
            ) {
                putVersion(eulaVersion)
                return false
            }
            // The view is shown only if eula exceeds both the marker and the stored version: with
            // marker 3, local 2 and eula 3, the result is false.
            if (eulaVersion > localVersionTag && eulaVersion > localVersion) {
                // eula 版本大于 本地版本
                return true
            }
        }
        return false
    }

    /**
     * SP_NAME_VERSION_NOTIFY is not const: it is built from the context's package name once, when
     * this object is first used.
     */
    private object SPConstants {
        /**
         * 隐私协议是否弹出过
         */
        const val SP_NAME_PRIVACY_TAG = "com.galnotra.lilithsdk.privacy_tag"
        const val SP_KEY_IS_SHOWED_PROTOCOL = "IS_SHOWED_PROTOCOL"


        /**
         * version notify is showed
         */
        val SP_NAME_VERSION_NOTIFY = "${context?.packageName}.lilith.sdk.version_notify"

        const val SP_KEY_EULA_VERSION = "eula_version"

        /**
         * 当前版本的展示标记
         */
        const val SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG = "IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG"


        /**
         * Despite its name, this key holds a Long version number, read with a default of 0.
         */
        const val SP_KEY_LOCAL_VERSION_TAG = "IS_SHOWED_PROTOCOL_TAG"
    }

}
