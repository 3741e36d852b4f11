/*
 * Builds the display label for an integration from the scenario that encloses it: the scenario's
 * name when the scenario holds one integration, otherwise the name followed by the integration's
 * position. When the scenario lookup throws NotFoundException the label falls back to
 * "Integration". The scenario service is reached through a Provider and resolved on each lookup.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Provides the labels for Integrations.
 * 
 */
@Component
class IntegrationLabelProvider extends LabelProvider {

	private final Provider<IntegrationScenarioService> integrationScenarioService;

	@Inject
	IntegrationLabelProvider(Provider<IntegrationScenarioService> integrationScenarioService) {
		this.integrationScenarioService = checkNotNull(integrationScenarioService);
	}

	@Override
	protected String createLabel(@NonNull Object element) {
		// Any element that is not an Integration makes this cast throw ClassCastException.
		Integration integration = (Integration) element;
		return findEnclosingIntegrationScenario(integration)
				.map(i -> computeLabelFromScenario(integration, i))
				.orElse("Integration");
	}

	@Override
	public boolean supportsConfigurationType(Class<?> type) {
		return Integration.class.isAssignableFrom(type);
	}

	/**
	 * Find the enclosing {@link IntegrationScenario}. Not found exceptions are caught and an empty {@link Optional} is
	 * returned.
	 */
	private Optional<IntegrationScenario> findEnclosingIntegrationScenario(Integration integration) {
		try {
			return Optional.of(integrationScenarioService.get().findEnclosingIntegrationScenario(integration.getId()));
		} catch (NotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * For a scenario named Sync with integration ids a, b, c, integration b gets "Sync (1)"
	 * because the index is zero-based; an id absent from the list gives -1.
	 */
	private String computeLabelFromScenario(Integration integration, IntegrationScenario scenario) {
		String scenarioName = checkNotNull(scenario.getName());
		if (scenario.getIntegrationIds().size() == 1) {
			return scenarioName;
		} else {
			int index = scenario.getIntegrationIds().indexOf(integration.getId());
			return MessageFormat.format("{0} ({1})", scenarioName, index);
		}
	}
}
