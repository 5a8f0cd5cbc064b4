/*
 * Sends error reports as broadcasts with the action "<package>.lilith.error.log", carrying the log
 * type and a text that starts with the forum user id. A process-wide counter and window start,
 * shared by every caller, limit how many go out.
 */
package sh.lilith.lilithforum;

import android.content.Context;
import android.content.Intent;

public class ErrorLogReporter {
    public static final String LOG_TYPE_LOAD_SERVER_CONFIG = "llf_log_type_load_server_config";
    public static final long RATE_WINDOW_MS = 60000;
    public static final int MAX_REPORTS_PER_WINDOW = 5;

    public static long windowStartTime = System.currentTimeMillis();
    public static int reportCount = 0;

    public static void reportError(String errorInfo, String logType) {
        // At most MAX_REPORTS_PER_WINDOW reports are sent within one RATE_WINDOW_MS window.
        long now = System.currentTimeMillis();
        // The counter rises before the limit check, so in one window the calls that bring it to 1
        // to 4 are sent and those from the fifth on return. The call that opens a new window
        // resets it to 0 and is sent. Calls later dropped for a null activity or null info still
        // count.
        if (now - windowStartTime < RATE_WINDOW_MS) {
            reportCount++;
        } else {
            windowStartTime = now;
            reportCount = 0;
        }
        if (reportCount >= MAX_REPORTS_PER_WINDOW) {
            return;
        }
        Intent intent = new Intent();
        Context context = LilithForumManager.getInstance().getCurrentActivity();
        if (context == null || errorInfo == null) {
            return;
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            return;
        }
        String userId = ForumConfig.getInstance().userId;
        intent.setAction(packageName + ".lilith.error.log");
        intent.putExtra("log_type", logType);
        intent.putExtra("log_info", String.format("userId=%s, errorInfo=%s", userId, errorInfo));
        context.sendBroadcast(intent);
    }
}
