package com.selvovo.internal.services.integration;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

import java.text.MessageFormat;

/**
 * A runtime exception which indicates the container associated to a parent container of a route source has been
 * removed.
 */
public class AssociatedContainerRemovedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AssociatedContainerRemovedException(String sourceArtifactLabel, ArtifactNotFoundException cause) {
		super(MessageFormat.format("The container associated with the parent container of \"{0}\" could not be found.",
				sourceArtifactLabel), cause);
	}

	/**
	 * The cast holds because the only constructor always sets an ArtifactNotFoundException as the
	 * cause.
	 */
	@Override
	public ArtifactNotFoundException getCause() {
		return (ArtifactNotFoundException) super.getCause();
	}

}
