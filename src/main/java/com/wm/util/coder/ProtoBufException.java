package com.wm.util.coder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A failure while generating or compiling a Protobuf definition. The message is the bundle's
 * text for the key, with the detail.
 */
public class ProtoBufException extends Exception {

    public ProtoBufException(String bundleName, String key, String detail, ClassLoader loader) {
        super(MessageFormat.format(ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader).getString(key), detail));
    }
}
