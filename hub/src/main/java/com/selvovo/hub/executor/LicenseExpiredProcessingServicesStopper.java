/*
 * Single-method contract whose implementations receive a Throwable to act upon.
 */
package com.selvovo.hub.executor;

public interface LicenseExpiredProcessingServicesStopper {

    void stopProcessingIfLicenseExpired(Throwable exception);

}
