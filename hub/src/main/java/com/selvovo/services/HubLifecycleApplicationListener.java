package com.selvovo.services;

import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.internal.services.EnvironmentVerification;
import com.selvovo.internal.services.LoggingFaultBarrier;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

/**
 * Starts the hub asynchronously once the application context is prepared, and stops it
 * synchronously when the context closes.
 */
@Component
public class HubLifecycleApplicationListener implements ApplicationListener<ApplicationEvent> {

	private final LifecycleController lifecycleController;
	private final LoggingFaultBarrier faultBarrier;
	private final EnvironmentVerification environmentVerification;
	private final HubExecutorService hubExecutorService;

	HubLifecycleApplicationListener(LifecycleController lifecycleController, LoggingFaultBarrier faultBarrier,
			EnvironmentVerification environmentVerification, @ApplicationScope HubExecutorService hubExecutorService) {
		this.lifecycleController = lifecycleController;
		this.faultBarrier = faultBarrier;
		this.environmentVerification = environmentVerification;
		this.hubExecutorService = hubExecutorService;
	}

	@Override
	public void onApplicationEvent(@Nullable ApplicationEvent event) {
		if (event instanceof ApplicationPreparedEvent) {
			// Runs on the executor so that the event thread is not blocked by the long startup.
			hubExecutorService.submit(() -> start());
		} else if (event instanceof ContextClosedEvent) {
			// Blocks the close until the application and its executors have stopped.
			lifecycleController.stopAndWait();
		}
	}

	private void start() {
		// Failures during startup are handled by the fault barrier instead of propagating.
		faultBarrier.execute(() -> {
			environmentVerification.verify();
			lifecycleController.start();
		});
	}

}
