package com.selvovo.internal.services.sql.rest.model;

/**
 * Whether a database driver file is present.
 */
public class RestDriverState {

    /**
     * Set only by the constructor; the class has no setter.
     */
    private final boolean driverPresent;

    public RestDriverState(boolean driverPresent) {
        this.driverPresent = driverPresent;
    }
}
