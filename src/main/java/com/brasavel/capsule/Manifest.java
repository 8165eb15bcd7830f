/*
 * Holds permission name strings as static constants, grouped in the nested class permission.
 */
package com.brasavel.capsule;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.oaxis.myfirstfone.permission.JPUSH_MESSAGE";
        public static final String MAPS_RECEIVE = "com.oaxis.myfirstfone.permission.MAPS_RECEIVE";
    }
}
