/*
 * Applies Log4j configuration for a log level: the provider supplies the URIs, the logger context
 * is reinitialized from them, and the masking rewrite appender is installed on top afterwards.
 * initialize() also bridges java.util.logging into SLF4J and loads the NORMAL configuration.
 */
package com.selvovo.internal.hub.logging;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.logging.LogLevel;
import com.selvovo.hub.logging.LoggingConfigurationUriProvider;
import com.selvovo.hub.logging.LoggingService;

import java.net.URI;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;
import org.springframework.stereotype.Component;

@Component
class Log4jConfigurator {
	/**
	 * Logs under the LoggingService name rather than this class's own.
	 */
	private final Logger logger = LoggerFactory.getLogger(LoggingService.class);

	private final LoggingConfigurationUriProvider uriProvider;
	private final HubLogRewritePolicy rewritePolicy;

	Log4jConfigurator(LoggingConfigurationUriProvider uriProvider, HubLogRewritePolicy rewritePolicy) {
		this.uriProvider = uriProvider;
		this.rewritePolicy = rewritePolicy;
	}

	void applyLogLevel(LogLevel logLevel) {
		List<URI> configurationUris = uriProvider.getConfigurationUris(logLevel);
		logger.info("Initiating log configuration change to {}, using configuration from {}", logLevel,
				configurationUris);
		configure(configurationUris);
		logger.info("Log configuration changed to {} complete", logLevel);
	}

	void initialize() {
		SLF4JBridgeHandler.install(); // Bridge JUL->SLF4J->Log4j flow.
		configure(uriProvider.getConfigurationUris(LogLevel.NORMAL));
	}

	void configure(List<URI> configurationUris) {
		// With no URIs the current configuration is kept, but the rewriter is still installed
		// below.
		if (!configurationUris.isEmpty()) {
			CheckedExecutor.run(() -> {
				LoggerContext context = (LoggerContext) LogManager.getContext(false);
				context.initialize();
				// Several URIs give Log4j a composite configuration, so the extra file layers over
				// the primary one.
				Configurator.initialize(null, null, configurationUris, null);
			});
		}
		// re-install rewriter in case configuration changed that
		rewritePolicy.install();
	}
}
