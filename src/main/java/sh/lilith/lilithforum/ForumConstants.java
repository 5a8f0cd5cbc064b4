/*
 * Keys and codes shared by forum intents; LilithForumManager's broadcast receiver opens a page
 * when the "type" extra equals TYPE_SHOW_PAGE.
 */
package sh.lilith.lilithforum;

public final class ForumConstants {


    public static final class ParamKeys {
        public static final String KEY_TYPE = "type";
        public static final String KEY_SUCCESS = "success";
        public static final String KEY_UID = "uid";
        public static final String KEY_TOKEN = "token";
        public static final int TYPE_SHOW_PAGE = 1000;
        public static final int RESULT_CODE_OK = 1000;
    }

}
