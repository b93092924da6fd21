/*
 * Holds the fully qualified C2D_MESSAGE permission name as a constant.
 */
package com.zalsarix.musicalbead;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalsarix.musicalbead.permission.C2D_MESSAGE";
    }
}
