package com.selvovo.artifacts.spi.person;

import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.PersonBuilder;

/**
 * Base of the operations that read the persons of a repository.
 */
public abstract class PersonOperationSupport extends ArtifactOperationSupport {

	/**
	 * A new builder of a person with the repository's person schema.
	 */
	protected PersonBuilder newPersonBuilder() {
		// A new builder on each call, with the person schema of this operation's repository.
		return new PersonBuilder(getArtifactService().getPersonSchema()) {
		};
	}
}
