/*
 * Writes audit entries for configuration changes and failed change attempts to one dedicated SLF4J
 * logger, with the current user from UserContextService at the front of each entry. Changes are
 * logged at INFO and errors at ERROR, and both are built the same way: user phrase, then a fixed
 * sentence, then the caller's text.
 */
package com.selvovo.internal.hub.configuration.auditing;

import com.google.common.base.Preconditions;
import com.selvovo.hub.auth.UserContextService;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ConfigurationAuditingLoggerService {

	/**
	 * A fixed logger category rather than the class name, so audit output is filed under its own
	 * name.
	 */
	private static final String LOGGER_NAME = "com.selvovo.hub.configuration.changes";

	private final UserContextService userContextService;
	private final Logger logger;

	@Autowired
	ConfigurationAuditingLoggerService(UserContextService userContextService) {
		this(userContextService, LoggerFactory.getLogger(LOGGER_NAME));
	}

	/**
	 * Accepts any Logger; the injected constructor passes the logger named above.
	 */
	ConfigurationAuditingLoggerService(UserContextService userContextService,
			Logger logger) {
		this.userContextService = Preconditions.checkNotNull(userContextService);
		this.logger = Preconditions.checkNotNull(logger);
	}

	public void logChange(String configurationChange) {
		logger.info(createEntry(getUserMessage(), configurationChange));
	}

	public void logError(String errorMessage) {
		logger.error(createErrorEntry(getUserMessage(), errorMessage));
	}

	private String createEntry(String userMessage, String configurationMessage) {
		// The caller's text goes straight after the colon with no separator; the messages from
		// ConfigurationChangeLoggingService begin with a newline and tab, so each detail starts on
		// its own line.
		return MessageFormat.format("{0} initiated the following configuration change:{1}",
				userMessage, configurationMessage);
	}
	
	private String createErrorEntry(String userMessage, String errorMessage) {
		return MessageFormat.format("{0} attempted to initiate a configuration change, leading to an error:{1}",
				userMessage, errorMessage);
	}

	/**
	 * Produces the quoted user name, or "Unknown user" when the context holds no name.
	 */
	private String getUserMessage() {
		return userContextService.getUserName().map(
				user -> MessageFormat.format("User \"{0}\"", user))
				.orElse("Unknown user");
	}
}
