/*
 * Holds the license server port and host name; Lombok generates getters and an all-arguments
 * constructor that rejects a null host name, while the port takes any int.
 */
package com.selvovo.hub.license.flexlm;

import com.selvovo.hub.configuration.annotations.Label;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class LicenseServerSettings {

    @Label
    public String getLabel() {
        return "License Server Settings";
    }

    private int port;

    @NonNull
    private String hostName;
}
