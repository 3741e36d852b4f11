package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;

import java.util.Set;

/**
 * Immutable plan: the constructor copies every set, and the with methods return a new instance.
 * Only the change fields are null-checked; a null set passed to the constructor fails in
 * ImmutableSet.copyOf.
 */
class ArtifactSynchronizationPlan {
	// Changed fields for the system (source or target) pointed to by the context.
	private final ArtifactChangeFields artifactChangeFields;

	// Logical artifact fields that need to be propagated.
	private final Set<Field<?>> logicalArtifactFieldsToPropagate;
	// Model fields on the Logical Artifact that are mapped to constants and should be propagated.
	private final Set<Field<?>> logicalArtifactFieldsMappedToConstantsToPropagate;
	// Model fields on the Logical Artifact that are configured to always flow to the other system,
	// with force overwrite, and should be propagated on update, regardless of if there were changes detected.
	private final Set<Field<?>> logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate;

	public ArtifactSynchronizationPlan(ArtifactChangeFields changeFields,
			Set<Field<?>> logicalArtifactFieldsToPropagate) {
		this(changeFields, logicalArtifactFieldsToPropagate, ImmutableSet.of(), ImmutableSet.of());
	}

	protected ArtifactSynchronizationPlan(ArtifactChangeFields artifactChangeFields,
			Set<Field<?>> logicalArtifactFieldsToPropagate,
			Set<Field<?>> logicalArtifactFieldsMappedToConstantsToPropagate,
			Set<Field<?>> logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate) {
		super();
		this.artifactChangeFields = Preconditions.checkNotNull(artifactChangeFields);
		this.logicalArtifactFieldsToPropagate = ImmutableSet.copyOf(logicalArtifactFieldsToPropagate);
		this.logicalArtifactFieldsMappedToConstantsToPropagate = ImmutableSet.copyOf(logicalArtifactFieldsMappedToConstantsToPropagate);
		this.logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate = ImmutableSet.copyOf(
				logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate);
	}

	/**
	 * Union of the three sets; a field in more than one set appears once.
	 */
	public Set<Field<?>> getAllLogicalArtifactFieldsToPropagate() {
		return ImmutableSet.<Field<?>> builder()
				.addAll(logicalArtifactFieldsToPropagate)
				.addAll(logicalArtifactFieldsMappedToConstantsToPropagate)
				.addAll(logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate)
				.build();
	}

	/**
	 * Leaves out the always-overwrite fields, so a field forced only by its flow does not drive
	 * transitions.
	 */
	public Set<Field<?>> getLogicalArtifactFieldsToPropagateForTransitions() {
		return ImmutableSet.<Field<?>> builder()
				.addAll(logicalArtifactFieldsToPropagate)
				.addAll(logicalArtifactFieldsMappedToConstantsToPropagate)
				.build();
	}

	public ArtifactChangeFields getArtifactChangeFields() {
		return artifactChangeFields;
	}

	public ArtifactSynchronizationPlan withLogicalArtifactFieldsMappedToConstantsToPropagate(
			Set<Field<?>> logicalArtifactFieldsMappedToConstantsToPropagate) {
		// Reference comparison: passing the set this plan already holds returns the same plan. An
		// equal set with a different identity still builds a new plan.
		return this.logicalArtifactFieldsMappedToConstantsToPropagate
				== logicalArtifactFieldsMappedToConstantsToPropagate ? this
				: new ArtifactSynchronizationPlan(artifactChangeFields,
						logicalArtifactFieldsToPropagate,
						logicalArtifactFieldsMappedToConstantsToPropagate,
						logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate);
	}

	public ArtifactSynchronizationPlan withLogicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate(
			Set<Field<?>> logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate) {
		return this.logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate
				== logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate ? this
						: new ArtifactSynchronizationPlan(artifactChangeFields,
								logicalArtifactFieldsToPropagate,
								logicalArtifactFieldsMappedToConstantsToPropagate,
								logicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate);
	}
}
