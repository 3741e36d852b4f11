package com.selvovo.artifacts.spi.artifact;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads the artifact of a handle: a subclass makes a working copy for the artifact's scope
 * ({@link #newArtifactWorkingCopy}), fills it and answers {@code workingCopy.toArtifact()}. An injected
 * {@link ArtifactFieldProfile} tells which fields the caller asks for.
 */
public abstract class RetrieveArtifactOperation extends ArtifactOperationSupport {

	/**
	 * Optional injection: the field stays null when no link schema operation is bound, which
	 * newArtifactLinkBuilder handles.
	 */
	@com.google.inject.Inject(optional = true)
	private @Nullable DefineArtifactLinkSchemaOperation linkSchemaOperation;

	/**
	 * ArtifactNotFoundException goes out of execute unchanged to the runtime.
	 */
	protected abstract Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public Artifact execute(ArtifactHandle handle) throws ArtifactNotFoundException {
		return retrieveArtifact(handle);
	}

	/**
	 * A builder of links for a link field of the working copy, with the link schema the connector defines for that
	 * field (none when it defines no link schema).
	 */
	protected ArtifactLinkBuilder newArtifactLinkBuilder(ArtifactWorkingCopy workingCopy, Field<?> linkField) {
		// Read into a local so the null check and the call see the same value.
		DefineArtifactLinkSchemaOperation operation = linkSchemaOperation;
		Schema schema = operation == null ? new Schema(ImmutableList.of())
				: operation.execute(scopeOf(workingCopy), linkField);
		return new ArtifactLinkBuilder(schema) {
		};
	}
}
