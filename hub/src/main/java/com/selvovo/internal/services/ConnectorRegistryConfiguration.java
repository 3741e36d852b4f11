package com.selvovo.internal.services;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.registry.ConnectorRegistryBuilder;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;
import com.selvovo.metrics.MetricsService;

import java.io.File;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConnectorRegistryConfiguration {

	private static final SystemPropertyKey<File> CONNECTOR_ROOT_FOLDER = SystemPropertyKey
			.fileProperty("connectors.directory");
	private static final SystemPropertyKey<File> CONNECTOR_LIBRARY_ROOT_FOLDER = SystemPropertyKey
			.fileProperty("libraries.directory");

	@Bean
	public ConnectorRegistry connectorRegistry(MetricsService metricsService, SystemProperties systemProperties) {
		return connectorRegistryBuilder(metricsService, systemProperties).create();
	}

	ConnectorRegistryBuilder connectorRegistryBuilder(MetricsService metricsService,
			SystemProperties systemProperties) {
		ConnectorRegistryBuilder builder = newRegistryBuilder();

		// The library folder is read only inside this branch, so libraries.directory is ignored
		// unless connectors.directory is also set.
		systemProperties.getProperty(CONNECTOR_ROOT_FOLDER).ifPresent(connectorRootFolder -> {
			builder.connectorRootFolder(connectorRootFolder);
			systemProperties.getProperty(CONNECTOR_LIBRARY_ROOT_FOLDER)
					.ifPresent(builder::connectorLibraryRootFolder);
		});

		builder.metrics(metricsService);
		return builder;
	}

	/**
	 * Package-private and not final, so a subclass can supply a different builder while keeping
	 * the property wiring above.
	 */
	ConnectorRegistryBuilder newRegistryBuilder() {
		return ConnectorRegistry.builder();
	}
}
