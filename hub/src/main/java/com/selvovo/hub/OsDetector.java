/*
 * Tells whether the JVM runs on Windows by reading the os.name system property through an
 * injectable SystemProperties, and derives native executable names from that answer.
 */
package com.selvovo.hub;

import com.google.common.base.Preconditions;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.util.Locale;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Detects operating system.
 */
@Component
public class OsDetector {
    private static final SystemPropertyKey<String> OS_NAME = SystemPropertyKey.stringProperty("os.name");

    private final SystemProperties systemProperties;

    @Inject
    public OsDetector(SystemProperties systemProperties) {
        this.systemProperties = Preconditions.checkNotNull(systemProperties);
    }

    /**
     * Builds its own SystemProperties instance when no injection is available.
     */
    public OsDetector() {
        this(new SystemProperties());
    }

    public boolean isWindows() {
        // Lower-casing with Locale.ENGLISH makes the check independent of the default locale, so a
        // value such as "Windows 10" matches.
        return systemProperties.getPropertyChecked(OS_NAME).toLowerCase(Locale.ENGLISH).contains("windows");
    }

    public String toNativeExecutable(String name) {
        if (isWindows()) {
            // Example: "tool" becomes "tool.exe" on Windows and stays "tool" elsewhere.
            return name + ".exe";
        }
        return name;
    }
}
