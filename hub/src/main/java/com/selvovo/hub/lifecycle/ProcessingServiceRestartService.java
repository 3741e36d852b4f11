/*
 * Logs a restart request and hands restartIfStarted on the processing service manager to the
 * application-scoped executor. Because the executor runs it, the caller does not wait for the
 * restart. The bean is a lazily created singleton behind a class-based proxy, so it is only
 * instantiated when first used.
 */
package com.selvovo.hub.lifecycle;

import static com.google.common.base.Preconditions.checkArgument;

import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.scope.ApplicationScope;

import java.text.MessageFormat;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Lazy
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ProcessingServiceRestartService {
	private final ProcessingServiceManager processingServiceManager;
	private final HubExecutorService hubExecutorService;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Inject
	ProcessingServiceRestartService(ProcessingServiceManager processingServiceManager,
			@ApplicationScope HubExecutorService hubExecutorService) {
		this.processingServiceManager = processingServiceManager;
		this.hubExecutorService = hubExecutorService;
	}

	public void restart(@NonNull String logMessage) {
		// Lombok's NonNull rejects a null message before this line runs, and an empty message
		// fails here with IllegalArgumentException.
		checkArgument(!logMessage.isEmpty(), "logMessage must not be empty");
		logger.info(MessageFormat.format("Restarting processing services. {0}", logMessage));
		// Passing a method reference defers the restart itself to the executor instead of running
		// it on the caller's thread.
		hubExecutorService.submit(processingServiceManager::restartIfStarted);
	}
}
