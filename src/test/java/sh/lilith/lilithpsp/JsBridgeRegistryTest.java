/*
 * Checks that JsBridgeRegistry keeps one handler per URL: a later createHandler or register for
 * the same name replaces the earlier one in getHandler, and getInstance keeps returning the same
 * registry.
 */
package sh.lilith.lilithpsp;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JsBridgeRegistryTest {
    @Test
    public void createAndRegisterReplaceTheHandlerOfAUrl() {
        JsBridgeRegistry registry = JsBridgeRegistry.getInstance();
        JsBridgeHandler first = registry.createHandler(JsBridgeRegistry.SELECT_IMAGE_URL);
        assertSame(first, registry.getHandler(JsBridgeRegistry.SELECT_IMAGE_URL));

        JsBridgeHandler second = registry.createHandler(JsBridgeRegistry.SELECT_IMAGE_URL);
        assertSame(second, registry.getHandler(JsBridgeRegistry.SELECT_IMAGE_URL));

        // register takes no URL argument, so the name field set below is what ties this handler to
        // SELECT_IMAGE_URL.
        JsBridgeHandler registered = new JsBridgeHandler();
        registered.name = JsBridgeRegistry.SELECT_IMAGE_URL;
        registry.register(registered);
        assertSame(registered, registry.getHandler(JsBridgeRegistry.SELECT_IMAGE_URL));
        assertSame(registry, JsBridgeRegistry.getInstance());
    }
}
