/*
 * Holds permission name constants, following the manifest permission naming layout.
 */
package com.ixvizo.pfys;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.umeng.message.example.permission.MIPUSH_RECEIVE";

    }
}
