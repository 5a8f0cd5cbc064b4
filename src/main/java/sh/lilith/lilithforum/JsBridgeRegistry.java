package sh.lilith.lilithforum;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithforum.common.JSBridgeModel;

public class JsBridgeRegistry {
    public static final String CLOSE_ACTION = "jsbridge://lilith_forum_close";
    public static final String SHOW_TITLE_BAR_ACTION = "jsbridge://lilith_forum_show_title_bar";
    public static final String HIDE_TITLE_BAR_ACTION = "jsbridge://lilith_forum_hide_title_bar";
    public static final String SHOW_EXIT_BTN_ACTION = "jsbridge://lilith_forum_show_exit_btn";
    public static final String HIDE_EXIT_BTN_ACTION = "jsbridge://lilith_forum_hide_exit_btn";
    public static final String SELECT_IMAGE_ACTION = "jsbridge://lilith_forum_select_image";
    public static final String UPLOAD_IMAGE_ACTION = "jsbridge://lilith_forum_upload_image";
    public static final String BIND_ACCOUNT_ACTION = "jsbridge://lilith_forum_bind_account";
    public static final String BIND_PHONE_ACTION = "jsbridge://lilith_forum_bind_phone";
    public static final String SAVE_IMAGE_ACTION = "jsbridge://lilith_forum_save_image";
    public static final String SHARE_POST_ACTION = "jsbridge://lilith_forum_share_post";
    public static final String DEVICE_INFO_ACTION = "jsbridge://lilith_forum_device_info";
    public static final String LOAD_PAGE_ACTION = "jsbridge://lilith_forum_load_page";
    public Map<String, JSBridgeModel> models = new HashMap<>();

    public static class JsBridgeRegistryHolder {
        /**
         * The holder class loads on the first getInstance call, so the JVM builds the instance
         * once and thread-safely.
         */
        public static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

        public static JsBridgeRegistry getInstance() {
            return JsBridgeRegistryHolder.INSTANCE;
        }
    }

    public static JsBridgeRegistry getInstance() {
        return JsBridgeRegistryHolder.getInstance();
    }

    public JSBridgeModel getModel(String handler) {
        return this.models.get(handler);
    }

    public void registerModel(JSBridgeModel model) {
        // A model with the same action replaces the earlier one, and a null action is accepted as
        // a HashMap key.
        this.models.put(model.action, model);
    }

    public JSBridgeModel createModel(String handler) {
        JSBridgeModel model = new JSBridgeModel();
        model.handler = handler;
        // Only handler is set, and any model already stored under that key is replaced.
        this.models.put(handler, model);
        return model;
    }

    public JsBridgeRegistry() {
    }
}
