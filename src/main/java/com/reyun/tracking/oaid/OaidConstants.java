package com.reyun.tracking.oaid;

/**
 * The order of these entries matters: run() and the test pass entries 0 to 3 to isOaidValid by
 * position.
 */
public class OaidConstants {

    /**
     * The system check of isOaidValid: a property and the value that marks the system, a property
     * whose value marks it unless it is the next entry, and the default handed to
     * getSystemProperty.
     */
    public static final String[] VALUES = {
            "ro.build.freeme.label", "FREEMEOS", "ro.ssui.product", "unknown", "unknown"
    };
}
