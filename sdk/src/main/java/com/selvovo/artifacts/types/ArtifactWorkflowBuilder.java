package com.selvovo.artifacts.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an {@link ArtifactWorkflow} step by step; a step added twice is kept once.
 */
public class ArtifactWorkflowBuilder {

	private final List<ArtifactWorkflowStep> steps = new ArrayList<>();

	ArtifactWorkflowBuilder() {
	}

	/** Adds the step that takes an artifact from the source to the target state with the transition. */
	public ArtifactWorkflowBuilder addStep(ArtifactState source, ArtifactState target, Transition transition) {
		ArtifactWorkflowStep step = new ArtifactWorkflowStep(source, target, transition);
		// The linear check keeps first-added order while dropping a repeated step; equal source,
		// target and transition count as the same step.
		if (!steps.contains(step)) {
			steps.add(step);
		}
		return this;
	}

	public ArtifactWorkflow create() {
		return new ArtifactWorkflow(steps);
	}
}
