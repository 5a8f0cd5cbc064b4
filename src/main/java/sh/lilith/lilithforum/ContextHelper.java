package sh.lilith.lilithforum;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the forum's language (set from ForumConfig.locale at login) and gives the forum's
 * activities a context in it.
 */
public class ContextHelper {
    public static final String PREFS = "lilith_forum_locale";

    public static void setLocale(Context context, String language, String country) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("language", language).putString("country", country).apply();
    }

    public static Context attachLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String language = sp.getString("language", null);
        if (language == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language, sp.getString("country", "")));
        return context.createConfigurationContext(configuration);
    }
}
