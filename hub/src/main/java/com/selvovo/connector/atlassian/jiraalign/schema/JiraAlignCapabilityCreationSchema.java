/*
 * Supplies the capability fields used for both create and edit, and
 * `JiraAlignCapabilityArtifactSchema` reuses them. `getFieldsForCreation` builds a new list on
 * each call. It holds the epic parent link, capability type and MVP, then the common state,
 * description, summary and owner fields. Next come the hidden artifact type and a pair of program
 * fields. The identity matcher picks that pair by checking the repository and schema scope state.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsCapabilityType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 
 * This schema is used for both CREATE and EDIT operations for Capabilities.
 */
@ConditionalOperation(JiraAlignIsCapabilityType.class)
public class JiraAlignCapabilityCreationSchema extends DefineArtifactCreationSchemaOperation {
	/**
	 * Both providers feed the program field lookup in `programFields`.
	 */
	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * The parent, sent as `parentId`, must be an artifact whose `TYPE` equals the epic type's id.
	 */
	private static final Field<ArtifactLink> EPIC_LINK = Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT)
			.identity("parentId").required().requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.EPIC.getId())
			.create();

	// CHECKSTYLE:OFF
	/*
	 * Field name collision resolved by renaming JI "type" to "CapabilityType"
	 */
	public static final Field<ValueWithLabel> CAPABILITY_TYPE = Fields.newValueWithLabelField().label("Capability Type")
			.identity("capability-type").required().property(JiraAlignFieldProperties.API_FIELD_NAME, "type").create();
	// CHECKSTYLE:ON

	public static final Field<Boolean> MVP = Fields.newBooleanField().label("MVP").identity("mvp").create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Returns the same list for every scope, because the fields do not vary with the scope
		// argument.
		return getFieldsForCreation();
	};

	public List<Field<?>> getFieldsForCreation() {
		List<Field<?>> fields = new ArrayList<>();
		// Capability-specific fields
		fields.add(EPIC_LINK);
		fields.add(CAPABILITY_TYPE);
		fields.add(MVP);

		fields.add(JiraAlignFields.STATE);
		fields.add(JiraAlignFields.DESCRIPTION);
		fields.add(JiraAlignFields.SUMMARY);

		fields.add(JiraAlignFields.OWNER);

		// hidden field for making JI schema conform with the concept of typed arifacts.
		fields.add(JiraAlignArtifactHandleSchema.TYPE);

		// Program fields go last, after the hidden type field.
		fields.addAll(programFields());
		return fields;
	}

	private ImmutableList<Field<? extends Object>> programFields() {
		// The matcher inspects repository and scope state to choose which program field the server
		// supports.
		Field<ContainerLink> program =
				new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider)
						.getBestProgramFieldMatch(repositoryStateProvider);

		// When the primary program is chosen, it is paired with its matching additional-programs
		// field.
		if (program.equals(JiraAlignFields.PRIMARY_PROGRAM)) {
			return ImmutableList.of(program, JiraAlignFields.ADDITIONAL_PRIMARY_PROGRAMS);
		}

		// Any other match falls back to the standard program pair, whatever field the matcher
		// returned.
		return ImmutableList.of(JiraAlignFields.PROGRAM, JiraAlignFields.ADDITIONAL_PROGRAMS);
	}
}
