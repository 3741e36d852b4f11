/*
 * Builds the defect artifact schema, which applies only when the JiraAlignIsDefectType condition
 * holds. defineSchema joins three sources in order: the parent schema's fields, the full creation
 * field list from the injected creation schema, and a revision/modified pair. The pair is added
 * only when the identity matcher returns an identity for the last-modified property. The static
 * fields declare a created date and two read-only detection fields.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsDefectType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

@ConditionalOperation(JiraAlignIsDefectType.class)
public class JiraAlignDefectArtifactSchema extends JiraAlignArtifactSchema {

	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Inject
	private JiraAlignDefectCreationSchema creationSchema;

	public static final Field<Date> CREATED = JiraAlignFieldBuilders.createDate().create();

	public static final Field<Date> DETECTED = Fields.newDateTimeField().label("Detection Date")
			.identity("detectionDate").readOnly().create();

	public static final Field<PersonHandle> DETECTED_BY = ((DefaultFieldBuilder) Fields.newPersonHandleField()
			.label("Detected By").identity("detectedBy").readOnly()).create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The order is parent fields, then creation fields, then version-dependent fields.
		// Lists.newArrayList copies the concatenated view into a new mutable list.
		return Lists.newArrayList(Iterables.concat(super.defineSchema(scope), creationSchema.getFieldsForCreation(),
				versionDependentDefectFields()));
	}

	private List<Field<?>> versionDependentDefectFields() {
		JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
				artifactSchemaScopeStateProvider);

		// The candidate identities are tried through a matcher that reads the scope's state from
		// the injected provider.
		Optional<String> modifiedIdentity = fieldIdentityMatcher.getBestIdMatch("lastUpdatedDate", "lastModifiedDate",
				"lastModified");

		if (modifiedIdentity.isPresent()) {
			// Both fields carry the same API field name. For example, if the matcher returns
			// "lastModifiedDate", the revision and modified fields both read that one property.
			return ImmutableList.of(
					((DefaultFieldBuilder) JiraAlignFieldBuilders.revision().property(JiraAlignFieldProperties.API_FIELD_NAME, modifiedIdentity.get())).create(),
					JiraAlignFieldBuilders.modified().property(JiraAlignFieldProperties.API_FIELD_NAME, modifiedIdentity.get()).create());
		} else {
			// With no match, the schema defines neither a revision field nor a modified field.
			return Collections.emptyList();
		}
	}

}
