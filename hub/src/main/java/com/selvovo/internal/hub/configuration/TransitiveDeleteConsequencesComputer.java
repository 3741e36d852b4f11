/*
 * Finds everything that deleting one element would affect, directly or transitively, by asking
 * every integrity constraint for the consequences of deleting each element reached. Elements with
 * a DELETE consequence are queued and processed in turn, and a processed set stops cycles. For
 * each affected element other than the source, only the consequence whose EntityAction sorts
 * lowest is kept. getConsequences then sorts these and merges entries that share action, type
 * label and label.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Compute the transitive consequences of deleting a source element.
 * 
 */
class TransitiveDeleteConsequencesComputer {
	/**
	 * Equality and hash use only the labels and the action, not the element. distinct() therefore
	 * merges consequences for different elements that would display identically.
	 */
	private static class ConsequenceSimilarityWrapper {
		private final ConfigurationChangeConsequence consequence;

		ConsequenceSimilarityWrapper(ConfigurationChangeConsequence consequence) {
			this.consequence = Preconditions.checkNotNull(consequence);
		}

		ConfigurationChangeConsequence getConsequence() {
			return consequence;
		}

		@Override
		public boolean equals(@Nullable Object other) {
			if (other instanceof ConsequenceSimilarityWrapper) {
				ConsequenceSimilarityWrapper otherWrapper = (ConsequenceSimilarityWrapper) other;
				return Objects.equal(consequence.getConfigurationElementLabel(),
						otherWrapper.consequence.getConfigurationElementLabel())
						&& Objects.equal(consequence.getConfigurationElementTypeLabel(),
								otherWrapper.consequence.getConfigurationElementTypeLabel())
						&& Objects.equal(consequence.getEntityAction(), otherWrapper.consequence.getEntityAction());
			}
			return false;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(consequence.getConfigurationElementLabel(),
					consequence.getConfigurationElementTypeLabel(), consequence.getEntityAction());
		}
	}

	/**
	 * Holds one entry per affected element and never the source; the constructor fills it
	 * completely.
	 */
	Map<Object, ConfigurationChangeConsequence> configurationElementConsequence = new HashMap<>();

	private final ConfigurationIntegrityConstraints integrityConstraints;
	private final ConfigurationManagementService configurationManagementService;
	private final Object sourceConfigurationToDelete;

	TransitiveDeleteConsequencesComputer(ConfigurationManagementService configurationManagementService,
			Object configurationElement, ConfigurationIntegrityConstraints integrityConstraints) {
		this.configurationManagementService = Preconditions.checkNotNull(configurationManagementService);
		this.integrityConstraints = Preconditions.checkNotNull(integrityConstraints);
		this.sourceConfigurationToDelete = Preconditions.checkNotNull(configurationElement);

		computeConsequences(Preconditions.checkNotNull(configurationElement));
	}

	List<ConfigurationChangeConsequence> getConsequences() {
		// Sorting runs before distinct(), which keeps the first of any equal entries, so the
		// output stays sorted and each merged group keeps its first entry in that order.
		return configurationElementConsequence.values().stream().sorted(sortByEntityActionAndTypeLabelAndLabel()).map(ConsequenceSimilarityWrapper::new).distinct().map(ConsequenceSimilarityWrapper::getConsequence).collect(Collectors.toList());
	}

	private Comparator<ConfigurationChangeConsequence> sortByEntityActionAndTypeLabelAndLabel() {
		return Comparator.comparing(ConfigurationChangeConsequence::getEntityAction)
				 .thenComparing(ConfigurationChangeConsequence::getConfigurationElementTypeLabel)
				 .thenComparing(ConfigurationChangeConsequence::getConfigurationElementLabel);
	}

	private void computeConsequences(Object configurationElement) {
		// No recursion, hence the use of a stack
		LinkedList<Object> configurationsToProcess = new LinkedList<>();
		Set<Object> processedConfigurations = new HashSet<>();
		configurationsToProcess.push(configurationElement);
		
		do {
			Object configuration = configurationsToProcess.pop();
			// Different parents can queue the same element several times. It is processed only the
			// first time it is popped, which also ends cycles.
			if (!processedConfigurations.contains(configuration)) {
				processedConfigurations.add(configuration);
				// Push and pop work at the head while addAll appends at the tail, so discovered
				// elements are visited in the order they were found. Example: source A yields B
				// and C, so A is popped, then B, then C, then whatever B yielded.
				configurationsToProcess.addAll(processConfiguration(configuration));
			}
		} while (!configurationsToProcess.isEmpty());
		
	}

	private List<Object> processConfiguration(Object configuration) {
		List<Object> transitivelyDeletedConfigurationElements = new LinkedList<>();
		for (final ConfigurationIntegrityConstraint constraint : integrityConstraints.getIntegrityConstraints()) {
			final List<ConfigurationChangeConsequence> deleteConsequences = constraint
					.getDeleteElementConsequences(configurationManagementService, configuration);
			
			// Sorting fixes the order in which elements are queued and consequences recorded,
			// whatever order the constraint returns them in.
			for (final ConfigurationChangeConsequence consequence : deleteConsequences.stream().sorted(sortByEntityActionAndTypeLabelAndLabel()).collect(Collectors.toList())) {
				// The DELETE check runs before the source check. A consequence naming the source
				// still queues it, but the source is already processed and is skipped.
				if (EntityAction.DELETE.equals(consequence.getEntityAction())) {
					transitivelyDeletedConfigurationElements.add(consequence.getConfigurationElement());
				}
				if (!sourceConfigurationToDelete.equals(consequence.getConfigurationElement())) {
					// we ignore the source element
					recordConsequence(consequence);
				} 
			}
		}
		return transitivelyDeletedConfigurationElements;
	}

	private void recordConsequence(final ConfigurationChangeConsequence consequence) {
		configurationElementConsequence.put(consequence.getConfigurationElement(),
				mostSevere(consequence, configurationElementConsequence.get(consequence.getConfigurationElement())));
	}

	@Nullable
	private ConfigurationChangeConsequence mostSevere(ConfigurationChangeConsequence consequence1,
			@Nullable ConfigurationChangeConsequence consequence2) {
		if (consequence2 == null) {
			return consequence1;
		} else {
			// The lower EntityAction wins, and on a tie the consequence already recorded is kept.
			// Example: if the recorded action compares above the new one, the new one replaces it.
			if (consequence1.getEntityAction().compareTo(consequence2.getEntityAction()) < 0) {
				return consequence1;
			} else {
				return consequence2;
			}
		}
	}

}
