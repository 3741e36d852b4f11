/*
 * Logs, through FilteredArtifactEventLogger, artifact events that the synchronization sink
 * rejected because the artifact does not take part in the integration.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.integration.FilteredArtifactEventLogger;

import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
@Aspect
public class FilteredArtifactEventLoggerAspect {

	private final FilteredArtifactEventLogger filteredArtifactEventLogger;

	/**
	 * Matches public handleArtifact* methods of SynchronizationIntegrationSink whose two arguments
	 * are an Integration and an ArtifactEvent, and binds both arguments for the advice.
	 */
	@Pointcut("execution(public * com.selvovo.internal.hub.sync.services.SynchronizationIntegrationSink.handleArtifact*(..)) && "
			+ "args(integration, event)")
	void handleArtifactEvent(Integration integration, ArtifactEvent event) {
	}

	/**
	 * Fires only when the thrown exception is an ArtifactNotParticipatingInSyncException.
	 * After-throwing advice logs but does not catch, so the exception still reaches the caller.
	 */
	@AfterThrowing(pointcut = "handleArtifactEvent(integration, event)", throwing = "e")
	void logArtifactNotParticipatingInIntegration(ArtifactNotParticipatingInSyncException e, Integration integration,
			ArtifactEvent event) {
		filteredArtifactEventLogger.logArtifactNotParticipatingInIntegration(integration, event);
	}

	FilteredArtifactEventLoggerAspect(FilteredArtifactEventLogger filteredArtifactEventLogger) {
		this.filteredArtifactEventLogger = filteredArtifactEventLogger;
	}
}
