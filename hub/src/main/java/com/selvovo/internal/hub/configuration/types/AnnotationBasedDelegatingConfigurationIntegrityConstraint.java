/*
 * Acts as one integrity constraint made of many: at construction it asks the factory for the
 * constraints of every injected configuration type and keeps them in one immutable list. Each
 * change callback is then forwarded to every delegate in list order, and the consequence queries
 * concatenate the delegates' results. No filtering by element type happens here, so every delegate
 * sees every element.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A constraint that will check annotations on configuration types to verify constraints.
 */
@Component
public class AnnotationBasedDelegatingConfigurationIntegrityConstraint implements ConfigurationIntegrityConstraint {

	private final List<ConfigurationIntegrityConstraint> constraints;

	@Inject
	AnnotationBasedDelegatingConfigurationIntegrityConstraint(final Set<ConfigurationType> configurationTypes,
			AnnotationBasedConfigurationIntegrityConstraintFactory constraintFactory) {
		Preconditions.checkNotNull(configurationTypes);
		// The list is built once, so the annotations are read a single time per type and later
		// calls reuse the same delegates.
		constraints = calculateIntegrityConstraints(configurationTypes,
				Preconditions.checkNotNull(constraintFactory));
	}

	private List<ConfigurationIntegrityConstraint> calculateIntegrityConstraints(
			Set<ConfigurationType> configurationTypes, AnnotationBasedConfigurationIntegrityConstraintFactory constraintFactory) {
		Preconditions.checkNotNull(configurationTypes);

		ImmutableList.Builder<ConfigurationIntegrityConstraint> builder = ImmutableList.builder();
		for (ConfigurationType configurationType : configurationTypes) {
			// Constraints of one type stay together, in the order the factory returned them, after
			// those of earlier types in the set's iteration order.
			builder.addAll(constraintFactory.calculateConstraints(configurationType));
		}
		return builder.build();
	}

	@Override
	public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
		// If a delegate throws, the loop ends and the delegates after it are not called for this
		// element.
		for (ConfigurationIntegrityConstraint delegate : constraints) {
			delegate.entityCreated(configurationManagementService, element);
		}
	}

	@Override
	public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
			Object originalElement) {
		for (ConfigurationIntegrityConstraint delegate : constraints) {
			delegate.entityUpdated(configurationManagementService, element, originalElement);
		}
	}

	@Override
	public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
		for (ConfigurationIntegrityConstraint delegate : constraints) {
			delegate.entityDeleted(configurationManagementService, element);
		}
	}

	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
			ConfigurationManagementService configurationManagementService, Object element) {
		// Returns a new mutable list; equal consequences from different delegates are kept as
		// duplicates.
		List<ConfigurationChangeConsequence> consequences = new ArrayList<>();
		for (ConfigurationIntegrityConstraint delegate : constraints) {
			consequences.addAll(delegate.getDeleteElementConsequences(configurationManagementService, element));
		}
		return consequences;
	}

	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
			ConfigurationManagementService configurationManagementService, Object updatedElement) {
		List<ConfigurationChangeConsequence> consequences = new ArrayList<>();
		for (ConfigurationIntegrityConstraint delegate : constraints) {
			// Uses the same concatenation as for deletes, giving an empty list when there are no
			// delegates.
			consequences.addAll(delegate.getUpdateElementConsequences(configurationManagementService, updatedElement));
		}
		return consequences;
	}

}
