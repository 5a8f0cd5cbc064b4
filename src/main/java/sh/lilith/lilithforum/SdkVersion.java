/*
 * Version constants; code 2001006 matches 2.1.6 as 2·1000000+1·1000+6.
 */
package sh.lilith.lilithforum;

public final class SdkVersion {
    public static final String versionName = "2.1.6";

    public static final int versionCode = 2001006;
}
