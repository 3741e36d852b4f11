/*
 * Returns the appenders registered in the live Log4j configuration as a new HashSet built from its
 * appender map, so callers can change the set without touching the configuration.
 */
package com.selvovo.internal.hub.logging;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.springframework.stereotype.Component;

@Component
public class Log4jAppenderService {

	public Set<Appender> getAppenders() {
		return new HashSet<Appender>(getConfiguration().getAppenders().values());
	}

	private Configuration getConfiguration() {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		return ctx.getConfiguration();
	}
}
