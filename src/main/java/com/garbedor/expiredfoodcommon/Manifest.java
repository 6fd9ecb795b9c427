/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.garbedor.expiredfoodcommon;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garbedor.expiredfoodcommon.permission.JPUSH_MESSAGE";
    }
}
