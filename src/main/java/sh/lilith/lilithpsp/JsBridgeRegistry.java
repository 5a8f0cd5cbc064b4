/*
 * Keeps one shared map from jsbridge URL strings to JsBridgeHandler objects, reached through a
 * holder-class singleton. Handlers go in through createHandler or register and come out by exact
 * URL through getHandler.
 */
package sh.lilith.lilithpsp;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeRegistry {
    public static final String SELECT_IMAGE_URL = "jsbridge://lilith_psp_select_image";
    public static final String UPLOAD_IMAGE_URL = "jsbridge://lilith_psp_upload_image";
    public static final String COMPRESS_SETTINGS_URL = "jsbridge://lilith_psp_compres_settings";

    /**
     * Keyed by each handler's name, so a later handler with the same key replaces the earlier one.
     */
    public Map<String, JsBridgeHandler> handlers = new HashMap<>();

    public JsBridgeRegistry() {
    }

    /**
     * The JVM builds INSTANCE only when this nested class is first used, which is the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

        public static JsBridgeRegistry getInstance() {
            return INSTANCE;
        }
    }

    public static JsBridgeRegistry getInstance() {
        return InstanceHolder.getInstance();
    }

    public JsBridgeHandler getHandler(String url) {
        // Returns null when nothing was stored under this exact string.
        return handlers.get(url);
    }

    /**
     * The map holds the same object that is returned, so a caller's later changes to it show up in
     * lookups.
     */
    public JsBridgeHandler createHandler(String url) {
        JsBridgeHandler handler = new JsBridgeHandler();
        handler.name = url;
        handlers.put(url, handler);
        return handler;
    }

    public void register(JsBridgeHandler handler) {
        handlers.put(handler.name, handler);
    }
}
