/*
 * Holds only a public mutable name and has no behaviour of its own.
 */
package sh.lilith.lilithpsp;

/**
 * A page's jsbridge action, kept in JsBridgeRegistry under its url.
 */
public class JsBridgeHandler {
    public String name;
}
