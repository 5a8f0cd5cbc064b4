/*
 * Listener through which forum events reach the caller as an int type and a string of data.
 */
package sh.lilith.lilithforum;

/**
 * Receives the ForumCallbackNotifier types (1 red point shown, 2 dismissed, 3 forum opened,
 * 4 forum closed) with their JSON data.
 */
public interface LLFCallback {
    void callback(int type, String data);
}
