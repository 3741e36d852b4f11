package com.selvovo.internal.hub.configuration.validation;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.validation.ConfigurationValidationErrorListener;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.HubExecutor;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConfigurationValidationErrorListenerService {

	/**
	 * Fixed at construction from a defensive copy, so later changes to the injected set do not add
	 * or remove listeners.
	 */
	private final Set<ConfigurationValidationErrorListener<?>> listeners;
	private final HubExecutor hubExecutor;
	private final HubContextService hubContextService;

	@Inject
	ConfigurationValidationErrorListenerService(Set<ConfigurationValidationErrorListener<?>> listeners,
			HubExecutor hubExecutor, HubContextService hubContextService) {
		this.listeners = ImmutableSet.copyOf(listeners);
		this.hubExecutor = hubExecutor;
		this.hubContextService = hubContextService;
	}

	void configurationValidationError(List<ApplicationError> errors, Object model) {
		// Each matching listener is notified separately through the executor; a failure in one
		// does not stop the others from being called.
		getApplicableListeners(model).forEach(listener -> listen(listener, errors, model));
	}

	private Stream<ConfigurationValidationErrorListener<?>> getApplicableListeners(Object model) {
		// A listener applies when the model is an instance of its configuration class, so
		// listeners for a supertype also receive subtype models.
		return listeners.stream().filter(listener -> listener.getConfigurationClass().isInstance(model));
	}

	private <T> void listen(ConfigurationValidationErrorListener<T> listener, List<ApplicationError> errors,
			Object model) {
		// The cast cannot fail because only listeners whose class accepts the model get here; the
		// hub context is built from the model so the call runs in its context.
		hubExecutor.execute(() -> listener.configurationValidationError(errors, listener.getConfigurationClass()
				.cast(model)), hubContextService.create(model));
	}
}
