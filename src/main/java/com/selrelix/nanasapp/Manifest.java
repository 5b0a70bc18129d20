package com.selrelix.nanasapp;

/**
 * Wrapper class holding the application's permission names.
 */
public final class Manifest {

    /**
     * Application-specific permissions.
     */
    public static final class permission {

        /**
         * Permission used to receive cloud-to-device messages.
         */
        public static final String C2D_MESSAGE = "com.selrelix.nanasapp.permission.C2D_MESSAGE";
    }
}
