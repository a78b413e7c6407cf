/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.ralviria.earnmoney;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.code.TouchonGirls.permission.C2D_MESSAGE";
    }
}
