/*
 * Declares two custom permission name strings, each prefixed with the com.norlanex package.
 */
package com.norlanex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norlanex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.norlanex.permission.MAPS_RECEIVE";
    }
}
