package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The workflow of an artifact type: the steps that lead from state to state, in the order they were
 * added.
 */
public final class ArtifactWorkflow {

	private final ImmutableList<ArtifactWorkflowStep> steps;

	/**
	 * Package-private: workflows come from ArtifactWorkflowBuilder; the copy keeps later builder
	 * additions out of this workflow.
	 */
	ArtifactWorkflow(List<ArtifactWorkflowStep> steps) {
		this.steps = ImmutableList.copyOf(steps);
	}

	public static ArtifactWorkflowBuilder builder() {
		return new ArtifactWorkflowBuilder();
	}

	public List<ArtifactWorkflowStep> getSteps() {
		return steps;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equal only with the same steps in the same order.
		return obj instanceof ArtifactWorkflow && steps.equals(((ArtifactWorkflow) obj).steps);
	}

	@Override
	public int hashCode() {
		return steps.hashCode();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ArtifactWorkflow.class).add("steps", steps).toString();
	}
}
