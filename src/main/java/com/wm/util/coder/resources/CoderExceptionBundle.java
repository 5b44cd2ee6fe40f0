/*
 * Supplies the coder exception messages as a list bundle; the protobuf compiler entry takes the
 * detail text as its {0} argument.
 */
package com.wm.util.coder.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the coder exceptions.
 */
public class CoderExceptionBundle extends ListResourceBundle {

    public static final String PROTOBUF_COMPILER_ERROR = "PROTOBUF_COMPILER_ERROR";

    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            { PROTOBUF_COMPILER_ERROR, "Protobuf compiler error: {0}" }
        };
    }
}
