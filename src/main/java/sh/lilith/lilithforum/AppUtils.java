/*
 * Static helpers that read the host app's OS version, version name, manifest meta-data and
 * resources looked up by name. Missing entries give null or a default the caller supplies instead
 * of an exception. The typed resource getters all go through getResourceValue. It maps the
 * requested class to an Android resource type, looks the name up in the context's own package, and
 * reads a value only when an id is found. Only an unsupported return type throws; a missing
 * context, an empty name or an absent resource keeps the default.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class AppUtils {
   public static final String getOsVersion() {
      return Build.VERSION.RELEASE;
   }

   public static final String getAppVersionName(Context context) {
      if (context == null) {
         return null;
      } else {
         try {
            // Returns null for a null context or an unknown package.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
               return packageInfo.versionName;
            }
         } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is logged and falls through to the null below.
            e.printStackTrace();
         }
         return null;
      }
   }

   @SuppressWarnings("unchecked")
   public static final <T> T getMetaData(Context context, String key, Class<T> returnType, T defaultValue) {
      if (context != null) {
         if (!TextUtils.isEmpty(key)) {
            try {
               // GET_META_DATA is needed for metaData to be filled.
               ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
               if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key)) {
                  return (T) applicationInfo.metaData.get(key);
               }
            } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
            }
         }
      }
      return defaultValue;
   }

   public static final String getStringResource(Context context, String name, String defaultValue) {
      return getResourceValue(context, name, String.class, defaultValue);
   }

   public static final boolean getBooleanResource(Context context, String name, boolean defaultValue) {
      // The unboxing cannot see null here, since both the default and getBoolean give a non-null
      // value.
      return getResourceValue(context, name, Boolean.class, defaultValue);
   }

   public static final int getIntResource(Context context, String name, int defaultValue) {
      // The Integer that comes back, either the boxed default or the value read, is never null, so
      // unboxing to int is safe from NullPointerException.
      return getResourceValue(context, name, Integer.class, defaultValue);
   }

   @SuppressWarnings("unchecked")
   public static final <T> T getResourceValue(Context context, String name, Class<T> returnType, T defaultValue) {
      String resourceType = null;
      if(returnType != null) {
         if(String.class.isAssignableFrom(returnType)) {
            resourceType = "string";
         } else if(Integer.class.isAssignableFrom(returnType) || Long.class.isAssignableFrom(returnType)) {
            // Integer and Long both map to "integer" resources, and the value read below is always
            // boxed as an Integer.
            resourceType = "integer";
         } else if(Boolean.class.isAssignableFrom(returnType)) {
            resourceType = "bool";
         }
      }

      if(TextUtils.isEmpty(resourceType)) {
         // An unmapped type, such as Float.class or a null returnType, throws before the context
         // and name are checked, so it fails even when those are missing.
         throw new IllegalArgumentException("return type not valid...");
      } else if(context != null && !TextUtils.isEmpty(name)) {
         Resources resources = context.getResources();
         int identifier = resources.getIdentifier(name, resourceType, context.getPackageName());
         // getIdentifier returns 0 when no such resource exists. The default is then kept.
         if(identifier > 0) {
            try {
               if("string".equals(resourceType)) {
                  defaultValue = (T)resources.getString(identifier);
               } else if("integer".equals(resourceType)) {
                  defaultValue = (T)Integer.valueOf(resources.getInteger(identifier));
               } else if("bool".equals(resourceType)) {
                  defaultValue = (T)Boolean.valueOf(resources.getBoolean(identifier));
               }
            } catch (Resources.NotFoundException e) {
               // When the read throws NotFoundException, defaultValue is returned unchanged.
               e.printStackTrace();
            }
         }
      }

      return defaultValue;
   }

   /**
    * Encodes the UTF-8 bytes on one line; NO_WRAP leaves out the line breaks the default flags add
    * every 76 characters. Example: "hi" gives "aGk=".
    */
   public static String base64Encode(String s) {
      try {
         // A null input is caught and yields null.
         return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static int getColorResId(Context context, String name) {
      if (context != null) {
         // Returns 0 when context is null or no color of that name exists.
         return context.getResources().getIdentifier(name, "color", context.getPackageName());
      }
      // 0 marks that no such color exists and must not be passed to getColor.
      return 0;
   }
}
