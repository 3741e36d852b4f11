/*
 * Reads the depSdkVersion entry from the SdkConnectorsVersion.properties resource beside this
 * class, wraps it, and returns that one instance as a Spring bean.
 */
package com.selvovo.hub.version;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class providing the {@link SdkConnectorsVersionProperties SDK Version}.
 *
 */
@Configuration
public class SdkConnectorsVersionConfiguration {

    /**
     * Loaded in the field initializer, so a missing resource or key makes construction of this
     * configuration fail.
     */
    private final SdkConnectorsVersionProperties properties = loadProperties();

    @Bean
    public SdkConnectorsVersionProperties sdkConnectorsVersionProperties() {
        return properties;
    }

    private SdkConnectorsVersionProperties loadProperties() {
        Properties javaProperties = loadJavaProperties();
        // An absent key throws NullPointerException whose message names the key; other entries in
        // the file are ignored.
        return new SdkConnectorsVersionProperties(Preconditions.checkNotNull(
                javaProperties.getProperty(SdkConnectorsVersionProperties.DEPENDENCY_VERSION), "%s is missing",
                SdkConnectorsVersionProperties.DEPENDENCY_VERSION));
    }

    private Properties loadJavaProperties() {
        return CheckedExecutor.call(() -> {
            // A missing resource gives a null stream, which Properties.load rejects.
            try (InputStream in = SdkConnectorsVersionConfiguration.class
                    .getResourceAsStream("SdkConnectorsVersion.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                return properties;
            }
        });
    }
}
