/*
 * Declares the cross-user permission name as a constant string.
 */
package com.dorrobex.cjsc;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
