/*
 * Keeps a language and country in static fields and wraps contexts so that their resources resolve
 * in that locale.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the forum's language (set from ForumConfig.locale at login) and gives the forum's
 * activities a context in it.
 */
public class ContextHelper {
    private static String language;
    private static String country;

    public static void setLocale(Context context, String language, String country) {
        // Only contexts wrapped by attachLocale after this call use the new language; contexts
        // made earlier keep theirs.
        ContextHelper.language = language;
        ContextHelper.country = country;
    }

    public static Context attachLocale(Context context) {
        if (language == null) {
            return context;
        }
        // The configuration is copied so the base context's own one is not changed. A null country
        // becomes "" because the Locale constructor rejects null.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language, country == null ? "" : country));
        return context.createConfigurationContext(configuration);
    }
}
