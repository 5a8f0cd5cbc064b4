/*
 * Holds the forum session settings in one shared instance that login fills and other code reads.
 * It maps a locale string such as "zh_CN" onto a context's language and country, and picks the
 * environment URL by the isFarLight flag.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class ForumConfig {
    public static final String ENV_URL_GLOBAL = "https://config.region-b.example/api/forum/env";
    public static final String ENV_URL_CN = "https://config.region-a.example/api/forum/env";
    public static final String ACTION_RECEIVED_SEND = "sh.lilith.lilithforum.ReceivedSendAction";
    public static final String KEY_EXTRA_KEY = "sh.lilith.lilithforum.key";
    public static final String KEY_EXTRA_VALUE = "sh.lilith.lilithforum.value";
    public static final ForumConfig INSTANCE = new ForumConfig();
    public String extra;
    public String envId;
    public String userId;
    public String appToken;
    public String appId;
    public long roleId;
    public String locale;
    /**
     * Set from a resource at login; true selects ENV_URL_GLOBAL, false ENV_URL_CN.
     */
    public boolean isFarLight = false;

    public static ForumConfig getInstance() {
        return INSTANCE;
    }

    public void applyLocale(Context context) {
        if (this.locale != null && !this.locale.isEmpty()) {
            // Splitting "zh_CN" gives language zh and country CN, and "en" gives language en with
            // no country. A string of only underscores splits to an empty array and leaves the
            // context unchanged. Parts after the second are ignored.
            String[] split = this.locale.split("_");
            Locale locale;
            if (split.length >= 2) {
                locale = new Locale(split[0], split[1]);
            } else if (split.length == 1) {
                locale = new Locale(split[0]);
            } else {
                return;
            }
            ContextHelper.setLocale(context, locale.getLanguage(), locale.getCountry());
        }
    }

    /**
     * Called at login with the game's activity once the fields are set: the forum's pages take
     * the login locale.
     */
    public void attachActivity(Activity activity) {
        applyLocale(activity);
    }

    public static String getEnvUrl(boolean isFarLight) {
        if (isFarLight) {
            return ENV_URL_GLOBAL;
        } else {
            return ENV_URL_CN;
        }
    }
}
