/*
 * Carries a single license text, fixed in the constructor and never changed afterwards; null is
 * not rejected.
 */
package com.selvovo.services.rest.model;

public class RestNewLicense {
    private final String licenseText;

    public RestNewLicense(String licenseText) {
        this.licenseText = licenseText;
    }

    public String getLicenseText() {
        return licenseText;
    }

}
