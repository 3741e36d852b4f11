package com.selvovo.services.exceptions;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.selvovo.artifacts.ArtifactHandle;

import java.util.Optional;

/**
 * Exception that indicates that an artifact was (at least partially) created, and there is an artifact handle that
 * indicates the location of this proto-artifact.
 */
public class IncompleteArtifactCreationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ArtifactHandle artifactHandle;

	public IncompleteArtifactCreationException(Exception cause, ArtifactHandle partiallyCreatedArtifactHandle) {
		// The cause is checked before createMessage runs, so the null check fails first. The cause
		// is also kept as the exception's cause, not only in the message.
		super(createMessage(Preconditions.checkNotNull(cause, "Must provide cause")), cause);
		this.artifactHandle = Preconditions.checkNotNull(partiallyCreatedArtifactHandle,
				"Must provide partiallyCreatedArtifactHandle");
	}

	/**
	 * The ArtifactHandle that indicates the location of the 'partially created' artifact, i.e. an artifact without all
	 * its data populated.
	 *
	 * @return ArtifactHandle; never null.
	 */
	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	/**
	 * Create an Exception message from the given Exception. Use the cause's own message if it has one, otherwise the
	 * first non-empty message in its causal chain, defaulting to the cause's toString() value.
	 *
	 * @param cause
	 *            the exception to describe
	 * @return the message
	 */
	private static String createMessage(Exception cause) {
		String message;

		message = cause.getMessage();

		if (!Strings.isNullOrEmpty(message)) {
			return message;
		}

		Optional<Throwable> firstWithNonEmptyMessage = Throwables.getCausalChain(cause).stream()
				.filter(e -> !Strings.isNullOrEmpty(e.getMessage())).findFirst();
		if (firstWithNonEmptyMessage.isPresent()) {
			message = firstWithNonEmptyMessage.get().getMessage();
		} else {
			// Used when no exception in the chain has a message, so the result is never empty.
			message = cause.toString();
		}

		return message;
	}

}
