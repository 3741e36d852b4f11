/*
 * Converts between a work item value and an artifact link. Towards the entity, the first work item
 * in the value is linked by id. Towards the model, the target handle is reduced to its ID field.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueArtifactLinkConverter implements
		ToEntityValueConverter<IntegrityTypeValue, ArtifactLink>, ToModelValueConverter<ArtifactLink, String> {

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;
	@Inject
	private ArtifactLinkBuilder artifactLinkBuilder;
	@Inject
	private Conversions conversions;

	@Nullable
	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, IntegrityTypeValue value) {
		// A new creator is made on each call from the injected builders and conversions.
		IntegrityArtifactLinkCreator creator = new IntegrityArtifactLinkCreator(conversions, artifactHandleBuilder,
				artifactLinkBuilder);
		List<IntegrityWorkItem> workItems = value.getWorkItems();
		ArtifactLink artifactLink = null;
		// An empty list yields null; when there are several items, only the first becomes the
		// link.
		if (!workItems.isEmpty()) {
			artifactLink = creator.toArtifactLink(workItems.get(0));
		}
		return artifactLink;
	}

	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// Reads the same ID field that the link creator writes, so the two directions round-trip.
		return conversions.forEntity(value.getTarget()).convertValueOf(IntegrityFields.ID).to(String.class);
	}

}
