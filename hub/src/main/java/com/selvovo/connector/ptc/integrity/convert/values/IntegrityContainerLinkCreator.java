/*
 * Builds a container link from a document id and an optional label, writing the id into the target
 * handle through the conversion service. The builders passed in are filled directly rather than
 * copied, so the caller supplies their state.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityContainerLinkCreator {

	private final Conversions conversions;

	public IntegrityContainerLinkCreator(Conversions conversions) {
		this.conversions = conversions;
	}


	@Nullable
	public ContainerLink toContainerLink(String id, @Nullable String label, ContainerLinkBuilder containerLinkBuilder,
										 ArtifactHandleBuilder artifactHandleBuilder) {
		return buildContainerLink(id, label, containerLinkBuilder, artifactHandleBuilder);
	}

	private ContainerLink buildContainerLink(String id, @Nullable String label, ContainerLinkBuilder containerLinkBuilder,
											 ArtifactHandleBuilder artifactHandleBuilder) {
		return containerLinkBuilder
				.summary(getContainerLabel(id, label))
				.target(buildArtifactHandle(id, artifactHandleBuilder))
				.create();
	}

	@VisibleForTesting
	String getContainerLabel(String id, @Nullable String label) {
		// With id "42" and no label the result is "Document 42"; a given label is used unchanged.
		return MoreObjects.firstNonNull(label, "Document " + id);
	}

	private ArtifactHandle buildArtifactHandle(String id, ArtifactHandleBuilder artifactHandleBuilder) {
		ToEntityValueConversion conversion = conversions.forEntity(artifactHandleBuilder);
		// The id string goes through the conversion service onto the ID template field, which is
		// the same field the container link converter reads back.
		conversion.convert(id).applyTo(IntegrityFieldTemplates.ID_TEMPLATE);
		return artifactHandleBuilder.create();
	}

}
