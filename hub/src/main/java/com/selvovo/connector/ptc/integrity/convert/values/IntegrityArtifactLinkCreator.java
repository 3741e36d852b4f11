/*
 * Turns a work item into an artifact link whose target handle carries only the item's id. Each
 * call starts from fresh empty builders derived from the injected ones, so calls share no partial
 * state.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import org.eclipse.jdt.annotation.Nullable;

class IntegrityArtifactLinkCreator {
	private final Conversions conversions;
	private final ArtifactHandleBuilder artifactHandleBuilder;
	private final ArtifactLinkBuilder artifactLinkBuilder;

	IntegrityArtifactLinkCreator(Conversions conversions, ArtifactHandleBuilder artifactHandleBuilder,
			ArtifactLinkBuilder artifactLinkBuilder) {
		this.conversions = conversions;
		this.artifactHandleBuilder = artifactHandleBuilder;
		this.artifactLinkBuilder = artifactLinkBuilder;
	}

	@Nullable
	ArtifactLink toArtifactLink(IntegrityWorkItem targetItem) {
		// Only the id is copied; any other data on the work item is ignored.
		ArtifactHandle targetHandle = toArtifactHandle(targetItem.getId());
		return artifactLinkBuilder.newEmptyBuilder().target(targetHandle).create();
	}

	private ArtifactHandle toArtifactHandle(@Nullable String id) {
		// The local builder shadows the field, so values are written to the fresh copy and not to
		// the injected prototype.
		ArtifactHandleBuilder artifactHandleBuilder = this.artifactHandleBuilder.newEmptyBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(artifactHandleBuilder);
		// The id is written through the conversion service, which maps the raw string onto the ID
		// field of the handle.
		conversion.convert(id).applyTo(IntegrityFields.ID);
		return artifactHandleBuilder.create();
	}
}
