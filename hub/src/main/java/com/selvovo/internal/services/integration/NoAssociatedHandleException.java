/*
 * Unchecked exception reporting that no associated handle was found for a source artifact. Its
 * message adds the artifact's formatted id, its summary and its handle's display string, with "not
 * present" standing in for either field when it is unavailable.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;

import java.text.MessageFormat;
import java.util.Optional;

public class NoAssociatedHandleException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoAssociatedHandleException(Artifact sourceArtifact) {
		super(createMessage(sourceArtifact));
	}

	private static String createMessage(Artifact sourceArtifact) {
		return MessageFormat.format(
				"No associated handle found for source artifact.\u0020{0}",
				toLogFormat(sourceArtifact));
	}

	private static Object toLogFormat(Artifact sourceArtifact) {
		// A field missing from the schema, or a null attribute value, both fall back to "not
		// present".
		String formattedId = getField(StandardFields.FORMATTED_ID, sourceArtifact).orElse("not present");
		String summary = getField(StandardFields.SUMMARY, sourceArtifact).orElse("not present");
		return MessageFormat.format("Formatted Id: {0}; Summary: {1}. Additional artifact information: {2}",
				formattedId, summary, sourceArtifact.toHandle().getDisplayString());
	}

	private static Optional<String> getField(StandardField field, Artifact artifact) {
		// The schema is checked first, so getAttribute is only called for fields the artifact's
		// schema declares.
		if (artifact.getSchema().hasField(field)) {
			return Optional.ofNullable(artifact.getAttribute(field, String.class));
		}
		return Optional.empty();
	}
}
