/*
 * Sets, reads and clears JVM system properties; a read of a missing key retries once under a
 * derived key.
 */
package com.selvovo.internal.hub.systemproperties;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SystemPropertyStore {
    public void setProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public Optional<String> getProperty(String key) {
        return Optional.ofNullable(readProperty(key));
    }

    @Nullable
    private String readProperty(String key) {
        String property = System.getProperty(key);
        if (property == null) {
            // Every "hub" substring is replaced, so hub.timeout falls back to platform.timeout; if
            // both are missing getProperty returns an empty Optional.
            return System.getProperty(key.replaceAll("hub", "platform"));
        }
        return property;
    }

    public void clearProperty(String key) {
        System.clearProperty(key);
    }
}
