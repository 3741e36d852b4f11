/*
 * Gson model holding a single version string, which is null when absent.
 */
package com.selvovo.connector.hp.nga.model;

public class HpNgaVersion {

    private String version;

    public String getVersion() {
        return version;
    }

}
