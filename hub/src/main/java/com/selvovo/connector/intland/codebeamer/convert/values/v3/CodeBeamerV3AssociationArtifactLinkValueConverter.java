/*
 * Maps artifact links to and from v3 associations between two items. Writing happens only for
 * fields that carry an association type id property: the target is validated, then the entity's
 * own formatted id becomes the from end and the target's the to end, both typed as item
 * references. Reading accepts only associations whose to end is an item reference, and builds a
 * handle from that end's id and a link whose ID is the association's id.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Association;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3AssociationArtifactLinkValueConverter implements ToModelValueConverter<ArtifactLink, CodeBeamerV3Association>,
		ToEntityValueConverter<CodeBeamerV3Association, ArtifactLink> {

	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactHandleBuilder handleBuilder;
	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public CodeBeamerV3Association toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// Fields without the association type id property return null, so no association is
		// produced for them.
		if (field.hasProperty(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID)) {

			// Validation runs first, so an invalid target id throws before any id is read.
			new CodeBeamerV3ArtifactLinkValueHelper().verifyLink(value.getTarget());
			final String typeId = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID);
			final String toId = value.getTarget().getAttributeChecked(ArtifactFields.FORMATTED_ID);
			// The from id is the same as the entity
			final String fromId = entity.getAttributeChecked(ArtifactFields.FORMATTED_ID);

			return new CodeBeamerV3Association(fromId, "TrackerItemReference", toId,
					"TrackerItemReference", typeId);
		}
		return null;
	}

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, CodeBeamerV3Association value) {
		ArtifactLink artifactLink = null;

		CodeBeamerV3Object toReference = value.getTo();
		// A missing to end, or a to end of any other type, leaves the result null.
		if (toReference != null && "TrackerItemReference".equals(toReference.getType())) {
			conversions.forEntity(handleBuilder).convert(toReference.getId()).applyTo(ArtifactFields.FORMATTED_ID);
			ArtifactHandle artifactHandle = handleBuilder.create();

			ArtifactLinkBuilder artifactLinkBuilder = linkBuilder.newEmptyBuilder().target(artifactHandle);
			// Unlike the plain link converter, this link also records the association's own id
			// under the link ID field.
			conversions.forEntity(artifactLinkBuilder).convert(value.getId()).applyTo(ArtifactLinkFields.ID);

			artifactLink = artifactLinkBuilder.create();
		}

		return artifactLink;
	}

}
