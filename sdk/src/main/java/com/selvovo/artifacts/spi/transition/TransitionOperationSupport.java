package com.selvovo.artifacts.spi.transition;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.TransitionBuilder;

import java.util.List;

/**
 * Base of the operations that describe the workflow transitions of artifacts.
 */
public abstract class TransitionOperationSupport extends ArtifactOperationSupport {

	/**
	 * A builder of a transition whose schema has the given fields.
	 */
	protected TransitionBuilder newTransitionBuilder(List<? extends Field<?>> fields) {
		// The fields are copied, so later changes to the caller's list do not alter the schema;
		// the transition is tied to the artifact service's repository.
		return new TransitionBuilder(new Schema(ImmutableList.copyOf(fields)),
				getArtifactService().getRepository().toHandle()) {
		};
	}

	/**
	 * A builder of a transition whose schema has the given fields.
	 */
	protected TransitionBuilder newTransitionBuilder(Field<?>... fields) {
		// The copy rejects null fields.
		return newTransitionBuilder(ImmutableList.copyOf(fields));
	}
}
