/*
 * Reports, for one behaviour override, the scenarios it can apply to and the scenarios it is
 * currently enabled for. Each scenario is an id and name pair. All values are frozen at
 * construction: both lists are copied into immutable lists and the id and name must be non-null.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestIntegrationBehaviourOverrideEnablement {

	private final String overrideId;
	/**
	 * Immutable snapshot; changing the caller's list after construction has no effect here.
	 */
	private final List<IntegrationScenarioIdNamePair> applicableScenarios;
	private final List<IntegrationScenarioIdNamePair> enabledScenarios;

	public static class IntegrationScenarioIdNamePair {
		
		public IntegrationScenarioIdNamePair(String id, String name) {
			// Both id and name are mandatory; a null either way throws NullPointerException.
			this.id = Preconditions.checkNotNull(id);
			this.name = Preconditions.checkNotNull(name);
		}

		private final String id;
		private final String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
	
	public RestIntegrationBehaviourOverrideEnablement(@NonNull String overrideId, @NonNull List<IntegrationScenarioIdNamePair> applicableScenarios, @NonNull List<IntegrationScenarioIdNamePair> enabledScenarios) {
		// The override id is null-checked explicitly; for the two lists, ImmutableList.copyOf
		// itself throws NullPointerException on a null list or a null element.
		this.overrideId = Preconditions.checkNotNull(overrideId);
		this.applicableScenarios = ImmutableList.copyOf(applicableScenarios);
		this.enabledScenarios = ImmutableList.copyOf(enabledScenarios);
	}

	public String getOverrideId() {
		return overrideId;
	}

	public List<IntegrationScenarioIdNamePair> getApplicableScenarios() {
		return applicableScenarios;
	}

	public List<IntegrationScenarioIdNamePair> getEnabledScenarios() {
		return enabledScenarios;
	}
}
