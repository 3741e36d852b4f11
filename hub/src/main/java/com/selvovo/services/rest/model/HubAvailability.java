package com.selvovo.services.rest.model;

/**
 * A two-valued flag telling whether the hub is available or unavailable.
 */
public enum HubAvailability {
    AVAILABLE, UNAVAILABLE;
}
