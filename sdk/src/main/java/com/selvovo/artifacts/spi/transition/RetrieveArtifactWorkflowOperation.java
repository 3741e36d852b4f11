package com.selvovo.artifacts.spi.transition;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Describes the workflow of the artifacts of a schema scope: the states and the transitions between them.
 */
public abstract class RetrieveArtifactWorkflowOperation extends TransitionOperationSupport {

	protected abstract ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope);

	/**
	 * Called by the runtime.
	 */
	public ArtifactWorkflow execute(ArtifactSchemaScope scope) {
		return retrieveWorkflow(scope);
	}

	protected ArtifactWorkflowBuilder newArtifactWorkflowBuilder() {
		return ArtifactWorkflow.builder();
	}

	/**
	 * The state in which the state field has the value.
	 */
	protected ArtifactState newArtifactState(Field<ValueWithLabel> stateField, ValueWithLabel value) {
		// The schema holds the state field alone, so two states built here are equal when their
		// values are equal.
		Schema schema = new Schema(ImmutableList.of(stateField));
		// Used only to carry the value into the state, which takes its values from it.
		MutableEntity state = new MutableEntity(schema) {
		};
		state.setAttribute(stateField, value);
		// ArtifactState's constructor is protected, hence the anonymous subclass; equality ignores
		// the subclass.
		return new ArtifactState(schema, state) {
		};
	}
}
