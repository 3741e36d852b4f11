/*
 * Wraps a library License together with the LicenseControl it came from. checkout and release call
 * Out_Name and In_Name on the license, and getLastError reads the control's error string for
 * FlexLMTokenClient's debug logging.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.ibm.rcl.ibmratl.License;
import com.ibm.rcl.ibmratl.LicenseControl;
import com.ibm.rcl.ibmratl.LicenseException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexLMTokenLicense {

    private final LicenseControl licenseControl;
    private final License license;
    private final Logger logger = LoggerFactory.getLogger(FlexLMTokenLicense.class);

    public FlexLMTokenLicense(License license, LicenseControl licenseControl) {
        this.license = license;
        this.licenseControl = licenseControl;
    }

    public void checkout() throws LicenseException {
        logger.debug("Checking out tokens from server...");
        license.Out_Name();
        logger.debug("Tokens checked out.");
    }

    public void release() throws LicenseException {
        logger.debug("Checking in tokens from server...");
        license.In_Name();
        logger.debug("Tokens checked in.");
    }

    /**
     * IllegalArgumentException or SecurityException from the control becomes an empty Optional, so
     * reading the last error does not throw those exceptions into the error path.
     */
    public Optional<String> getLastError() {
        try {
            return Optional.of(licenseControl.getErrorString());
        } catch (IllegalArgumentException | SecurityException e) {
            return Optional.empty();
        }
    }
}
