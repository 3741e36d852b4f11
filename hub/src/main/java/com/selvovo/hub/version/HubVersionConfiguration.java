/*
 * Spring configuration that builds a single HubVersion when this configuration object is
 * constructed and returns it as a bean. The version string comes from the package's manifest
 * Implementation-Version. The build properties come from the HubVersion.properties resource beside
 * this class.
 */
package com.selvovo.hub.version;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HubVersionConfiguration {

	private static final String VERSION_UNKNOWN = "unknown";

	/**
	 * Computed in the field initializer, so a missing resource or key makes construction of this
	 * configuration fail, not the bean call.
	 */
	private final HubVersion version = loadVersion();

	@Bean
	public HubVersion hubVersion() {
		return version;
	}

	private HubVersion loadVersion() {
		String implementationVersion = getImplementationVersionFromManifest();
		Properties properties = loadJavaProperties();
		return new HubVersion(implementationVersion, toHubVersionProperties(properties));
	}

	private String getImplementationVersionFromManifest() {
		Package hubPackage = HubVersionConfiguration.class.getPackage();
		// getImplementationVersion returns null when the manifest does not carry it, and the
		// fallback keeps the HubVersion null check from failing.
		return MoreObjects.firstNonNull(hubPackage.getImplementationVersion(), VERSION_UNKNOWN);
	}

	private HubVersionProperties toHubVersionProperties(Properties properties) {
		// Each of the three keys must be present; a missing one throws NullPointerException whose
		// message names that key.
		return new HubVersionProperties(
				Preconditions.checkNotNull(properties.getProperty(HubVersionProperties.BUILD_TAG), "%s is missing",
						HubVersionProperties.BUILD_TAG),
				Preconditions.checkNotNull(properties.getProperty(HubVersionProperties.GIT_VERSION), "%s is missing",
						HubVersionProperties.GIT_VERSION),
				Preconditions.checkNotNull(properties.getProperty(HubVersionProperties.MAVEN_VERSION), "%s is missing",
						HubVersionProperties.MAVEN_VERSION));
	}

	private Properties loadJavaProperties() {
		return CheckedExecutor.call(() -> {
			// The name is resolved relative to this class's package; if absent, the stream is null
			// and Properties.load rejects it.
			try (InputStream in = HubVersionConfiguration.class.getResourceAsStream("HubVersion.properties")) {
				Properties properties = new Properties();
				properties.load(in);
				return properties;
			}
		});
	}
}
