/*
 * Keeps the auto-login accounts as one JSON array string in a private SharedPreferences file.
 * Every call loads and parses the whole array, and writers save the whole array back. The methods
 * are synchronized on the object, so one load-change-save cycle in this process never interleaves
 * with another. While SDKConfig.context is null there are no prefs: reads find nothing and writes
 * are dropped.
 */
package com.galnotra.sdk.base.autologin

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The accounts stored for auto-login, one per app uid, kept in SharedPreferences in the order they
 * were last put.
 */
object AutoLoginUtil {
    private const val SP_NAME = "lilith_sdk_auto_login"
    private const val KEY_USERS = "users"

    interface onAutoLoginResultListener {
        fun shouldLogin()
        fun onSuccess(user: AutoLoginUser)
        fun onFail()
    }

    /** Latest first. */
    @Synchronized
    fun getReversedAutoLoginUsers(): List<AutoLoginUser> = load().asReversed()

    @Synchronized
    fun getAutoLoginUser(appUid: Long): AutoLoginUser? = load().firstOrNull { it.appUid == appUid }

    /** Stores the user as the latest, replacing the entry of the same uid. */
    @Synchronized
    fun putAutoLoginUser(user: AutoLoginUser) {
        val users = load()
        // Removing and then appending moves the uid to the end. For example, stored [A, B] plus
        // putting A gives [B, A], which getReversedAutoLoginUsers shows as A, B.
        users.removeAll { it.appUid == user.appUid }
        users.add(user)
        save(users)
    }

    @Synchronized
    fun refreshAutoLoginUserToken(appUid: Long, token: String) {
        val users = load()
        // An unknown uid writes nothing.
        users.firstOrNull { it.appUid == appUid }?.let {
            it.appToken = token
            save(users)
        }
    }

    private fun prefs() = SDKConfig.context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    private fun load(): MutableList<AutoLoginUser> {
        // A missing key reads as an empty array. An entry without a uid, or with a type that is
        // not a LoginType name, throws and fails the whole load.
        val array = JSONArray(prefs()?.getString(KEY_USERS, null) ?: "[]")
        return MutableList(array.length()) {
            val o = array.getJSONObject(it)
            AutoLoginUser(
                o.getLong("uid"), o.optString("token"), LoginType.valueOf(o.getString("type")),
                o.optString("name"), o.optLong("time")
            )
        }
    }

    private fun save(users: List<AutoLoginUser>) {
        val array = JSONArray()
        users.forEach {
            array.put(
                JSONObject().put("uid", it.appUid).put("token", it.appToken).put("type", it.loginType.name)
                    .put("name", it.name).put("time", it.lastLoginTime)
            )
        }
        prefs()?.edit()?.putString(KEY_USERS, array.toString())?.apply()
    }
}
