/*
 * Holds the integer and string constants that callers compare by value: action and sub-action ids,
 * attribute key strings, share defaults, log levels and timeout types. The groups reuse numbers (1
 * is an action id, a START_PSP value, a sub-action and DEBUG; 100001 is both the privacy action
 * and the guest timeout), so a value only has meaning together with the field it is read from.
 */
package com.galnotra.sdk.common.constant

interface ActionConstants {
    /**
     * A companion object inside an interface lets callers write ActionConstants.NAME without
     * implementing the interface.
     */
    companion object {
        const val ACTION_LIKE = 0x01
        const val ACTION_APP_INVITE = 0x02
        const val ACTION_GAME_REQUEST = 0x03
        const val ACTION_REAUTH = 0x04
        const val ACTION_GET_TOKEN = 0x05
        /**
         * Share actions run from 0x0a to 0x12 (10 to 18), leaving 6 to 9 unused by actions; 0xc to
         * 0xf are the same hex form without a leading zero.
         */
        const val ACTION_SHARE_PHOTO = 0x0a
        const val ACTION_SHARE_LINK = 0x0b
        const val ACTION_SHARE_TEXT = 0xc
        const val ACTION_SHARE_VIDEO = 0xd
        const val ACTION_SHARE_APP = 0xe
        const val ACTION_SHARE_QZONE = 0xf
        const val ACTION_SHARE_MULTI_IMAGE = 0x10
        const val ACTION_SHARE_IMAGE_FROM_ALBUM = 0x11
        const val ACTION_SHARE_SUPER_GROUP = 0x12

        /**
         * START_PSP values 1 and 2 equal ACTION_LIKE and ACTION_APP_INVITE numerically, so they
         * must not share one field.
         */
        const val START_PSP_BY_GAME = 1
        const val START_PSP_BY_SDK = 2

        const val SUB_ACTION_QUERY_FRIENDS = 1

        const val ACTION_PRIVACY_REQUEST_AGREE = 100001

        /**
         * Attribute names are plain strings and must match exactly on both the writing and the
         * reading side.
         */
        const val ATTR_ACTION_ID = "action_id"
        const val ATTR_SUB_ACTION_ID = "subaction_id"
        const val ATTR_ACTION_TYPE = "action_type"
        const val ATTR_ACTION_TARGET = "action_target"
        const val ATTR_ACTION_CALLBACK_KEY = "action_callback_key"
        const val ATTR_PERMISSION_TAG = "permission_tag"

        const val ATTR_ACTION_BUNDLE = "action_bundle"

        const val ATTR_REQUEST_TYPE_ID = "request_type_id"
        const val ATTR_REQUEST_TARGET_FLAG = "request_target_flag"

        const val ATTR_REQUEST_EXT = "request_ext"

        const val ATTR_WITH_BROWSER = "with_browser"

        const val ATTR_LIKE_URL = "like_url"
        const val ATTR_PREVIEW_URL = "preview_url"
        const val ATTR_SHARE_FILE_PATH = "share_file_path"
        const val ATTR_SHARE_VIDEO_PATH = "share_video_url"
        const val ATTR_SHARE_URL = "share_url"
        const val ATTR_SHARE_TITLE = "share_title"
        const val ATTR_SHARE_DESC = "share_desc"
        const val ATTR_SHARE_TEXT = "share_text"
        const val ATTR_SHARE_WEB_OBJECT = "share_web_object"
        const val ATTR_SHARE_SUPER_GROUP = "share_super_group"
        const val ATTR_SHARE_BACKAPP = "back_appname"
        const val ATTR_SHARE_ARRYIMG = "share_arryimg"
        const val ATTR_SHARE_MULTI_IMAGE_PATH = "share_multi_image_path" // ACTION_SHARE_MULTI_IMAGE里面保存图片的路径
        const val ATTR_SHARE_IMAGE_ICON_PATH = "share_image_icon_path" // ACTION_SHARE_IMAGE_FROM_ALBUM的图标路径
        const val ATTR_SHARE_INSTAGRAM_TYPE = "ins_share_type" // Instagram分享类型标记
        const val ATTR_SHARE_INSTAGRAM_STICK_FILE_PATH = "share_stick_file_path" // Instagram贴纸
        const val ATTR_SHARE_INSTAGRAM_BACKGROUND_FILE_PATH = "share_background_file_path" // Instagram背景

        /**
         * 0x9 sits just below the first share action, 0x0a.
         */
        const val ATTR_SHARE_DEFAULT = 0x9

        /**
         * Log levels rise from 0 to 5, so a higher number means a more severe level.
         */
        const val VERBOSE = 0
        const val DEBUG = 1
        const val INFO = 2
        const val WARNING = 3
        const val ERROR = 4
        const val REQUIRE = 5

        /**
         * These three consecutive codes start at the same 100001 as ACTION_PRIVACY_REQUEST_AGREE.
         */
        const val TYPE_GUEST_TIMEOUT = 100001 // 游客规则时间已经达到
        const val TYPE_CHILDREN_TIMEOUT = 100002 // 未成年时间已经达到
        const val TYPE_CHILDREN_FORBIDDEN_TIME = 100003 // 未成年禁止玩游戏时间已经达到
    }
}
