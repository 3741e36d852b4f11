package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A step of a workflow: the transition that takes an artifact from a source state to a target state.
 */
public final class ArtifactWorkflowStep {

	private final ArtifactState source;
	private final ArtifactState target;
	private final Transition transition;

	/**
	 * Package-private: steps are made by ArtifactWorkflowBuilder.addStep; all three parts are
	 * non-null, so equals and hashCode need no null checks.
	 */
	ArtifactWorkflowStep(ArtifactState source, ArtifactState target, Transition transition) {
		this.source = Preconditions.checkNotNull(source, "Must provide a source");
		this.target = Preconditions.checkNotNull(target, "Must provide a target");
		this.transition = Preconditions.checkNotNull(transition, "Must provide a transition");
	}

	public Transition getTransition() {
		return transition;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof ArtifactWorkflowStep)) {
			return false;
		}
		ArtifactWorkflowStep other = (ArtifactWorkflowStep) obj;
		// States compare by schema and values, so steps built from separately made but equal
		// states are equal.
		return source.equals(other.source) && target.equals(other.target) && transition.equals(other.transition);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, target, transition);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ArtifactWorkflowStep.class).add("source", source).add("target", target)
				.add("transition", transition).toString();
	}
}
