package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.predicate.AhaIsIdeaPredicate;

import java.util.List;

/**
 * Schema of ideas: the shared fields, then visibility, categories, votes and the feature the idea
 * was promoted to.
 */
@ConditionalOperation(AhaIsIdeaPredicate.class)
public class AhaIdeaArtifactSchema extends AhaAbstractArtifactSchema {

	/**
	 * Read as the option label, for example "Visible to employees".
	 */
	public static final Field<ValueWithLabel> VISIBILITY = Fields.newValueWithLabelField()
			.mapsTo(AhaFieldTemplates.VISIBILITY).create();

	public static final Field<List<ValueWithLabel>> CATEGORIES = Fields.newMultiValueWithLabelField()
			.mapsTo(AhaFieldTemplates.CATEGORIES).create();

	public static final Field<Long> VOTES = Fields.newLongField().identity("votes").label("Votes").readOnly().create();

	/**
	 * Only a feature can be the target, since its type must equal the feature type's id.
	 * Read-only, so the link is shown but never set from here.
	 */
	public static final Field<ArtifactLink> PROMOTED_TO_FEATURE = Fields.newArtifactLinkField().identity("feature")
			.label("Promoted to Feature")
			.requiresTargetAttributeValue(ArtifactFields.TYPE,
					AhaTypes.FEATURE.toValueWithLabel().getId())
			.readOnly().create();
}
