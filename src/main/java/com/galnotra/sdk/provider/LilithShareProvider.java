/*
 * Declares a FileProvider subclass with no behaviour of its own.
 */
package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

public class LilithShareProvider extends FileProvider {

}
