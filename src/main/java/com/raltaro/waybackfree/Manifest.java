/*
 * Holds a single permission-name string constant inside a nested permission class.
 */
package com.raltaro.waybackfree;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE=
                "com.raltaro.waybackfree.permission.MAPS_RECEIVE";
    }
}
