/*
 * Builds the full field list for capability artifacts, and is active only under the
 * `JiraAlignIsCapabilityType` condition. `defineSchema` joins four groups in order: the inherited
 * base fields, report color and create date, the creation schema's fields, and fields whose API
 * names vary between servers. `JiraAlignFieldIdentityMatcher` finds those varying names from the
 * schema scope state. The developmental step field depends on the program field taken from the
 * same creation list. Because of that, the creation fields are built once and passed to both
 * places.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsCapabilityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsCapabilityType.class)
public class JiraAlignCapabilityArtifactSchema extends JiraAlignArtifactSchema {

	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Inject
	private JiraAlignCapabilityCreationSchema creationSchema;

	// maps the platform revision and modified-by fields to the Jira Align field ids
	public static final Field<Revision> REVISION = JiraAlignFieldBuilders.revision().property(JiraAlignFieldProperties.API_FIELD_NAME, "lastUpdatedDate").create();

	/**
	 * Read from the API's `lastUpdatedBy` identity and read-only.
	 */
	public static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField().mapsTo(ArtifactFields.MODIFIED_BY)
			.identity("lastUpdatedBy")
			.readOnly().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {

		// Fetched once so the included fields and the developmental step dependency share the same
		// `Field` instances. Each call to `getFieldsForCreation` builds a new list and repeats the
		// program lookup.
		List<Field<?>> creationFields = creationSchema.getFieldsForCreation();

		return Lists.newArrayList(Iterables.concat(
				super.defineSchema(scope),
				// common capability fields
				ImmutableList.of(JiraAlignFields.REPORT_COLOR, JiraAlignFields.CREATE_DATE),
				// fields used in both creation and editing
				creationFields,
				// version dependent fields
				versionDependentCapabilityFields(creationFields)));
	}

	private List<Field<?>> versionDependentCapabilityFields(List<Field<?>> creationFields) {
		// A fresh matcher per schema definition, built on the scope's current state.
		JiraAlignFieldIdentityMatcher fieldIdentityMatcher =
				new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider);

		List<Field<?>> versionDependentCapabilityFields = new ArrayList<>();

		addModifiedField(versionDependentCapabilityFields, fieldIdentityMatcher);

		addDevelopmentalStepField(versionDependentCapabilityFields, creationFields, fieldIdentityMatcher);

		return versionDependentCapabilityFields;
	}

	private void addModifiedField(List<Field<?>> versionDependentCapabilityFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		// Either candidate name may identify the last-modified field, depending on the server. If
		// the matcher yields neither, no modified field is added.
		Optional<String> lastModifiedIdentity =
				fieldIdentityMatcher.getBestIdMatch("lastUpdatedDate", "lastModifiedField");
		if (lastModifiedIdentity.isPresent()) {
			versionDependentCapabilityFields.add(JiraAlignFieldBuilders.modified().identity(lastModifiedIdentity.get()).create());
		}
	}

	private void addDevelopmentalStepField(List<Field<?>> versionDependentCapabilityFields,
			List<Field<?>> creationFields,
			JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
		// The developmental step is known as `developmentalStepId` or `processStepId`. An empty
		// result leaves the field out of the schema.
		Optional<String> developmentalStepIdentity =
				fieldIdentityMatcher.getBestIdMatch("developmentalStepId", "processStepId");
		if (developmentalStepIdentity.isPresent()) {
			// Options are listed from the `valuestreams` endpoint and are marked volatile, since
			// they change with the selected program.
			versionDependentCapabilityFields.add(Fields.newValueWithLabelField().mapsTo(JiraAlignFieldTemplates.DEVELOPMENTAL_STEP)
					.property(JiraAlignFieldProperties.API_FIELD_NAME, developmentalStepIdentity.get())
					.property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "valuestreams")
					// depends on the program field
					.dependsOn(getProgramField(creationFields))
					.volatility(Volatility.VOLATILE)
					.create());
		}
	}

	private Field<?> getProgramField(List<Field<?>> creationFields) {
		// Requires `creationFields` to hold a field built on the `PROGRAM` template. Otherwise
		// `get()` throws `NoSuchElementException` and the schema cannot be defined.
		return creationFields.stream().filter(FieldPredicates.fieldTemplate(JiraAlignFieldTemplates.PROGRAM)).findFirst().get();
	}
}
