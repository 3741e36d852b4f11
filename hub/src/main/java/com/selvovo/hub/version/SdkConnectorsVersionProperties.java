/*
 * Wraps the connector SDK dependency version read from the properties file.
 */
package com.selvovo.hub.version;

import com.google.gson.annotations.SerializedName;

/**
 * Properties loaded from SdkConnectorsVersion.properties.
 *
 * @see SdkConnectorsVersionConfiguration#sdkConnectorsVersionProperties()
 */
public class SdkConnectorsVersionProperties {

    /**
     * Used both as the properties lookup key and as the field's Gson serialized name.
     */
    public static final String DEPENDENCY_VERSION = "depSdkVersion";

    @SerializedName(DEPENDENCY_VERSION)
    private final String depSdkVersion;

    public SdkConnectorsVersionProperties(String version) {
        this.depSdkVersion = version;
    }

    public String getDepSdkVersion() {
        return depSdkVersion;
    }

}
