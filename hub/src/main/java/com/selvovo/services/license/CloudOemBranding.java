/*
 * Immutable pair of file references; HubFeatures uses this type as the data carried by the cloud
 * OEM branding licensed feature.
 */
package com.selvovo.services.license;

public class CloudOemBranding {

    private final String oemFile;
    private final String oemLogoFile;

    public CloudOemBranding(String oemFile, String oemLogoFile) {
        this.oemFile = oemFile;
        this.oemLogoFile = oemLogoFile;
    }

    public String getOemFile() {
        return oemFile;
    }

    public String getOemLogoFile() {
        return oemLogoFile;
    }

}
