/*
 * Holds the system property key named hub.workspace, whose value is read as a string.
 */
package com.selvovo.hub;

import com.selvovo.hub.systemproperties.SystemPropertyKey;

import org.springframework.stereotype.Component;

@Component
public class HubConstants {

    public static final SystemPropertyKey<String> HUB_WORKSPACE_PROPERTY_KEY = SystemPropertyKey.stringProperty("hub.workspace");
}
