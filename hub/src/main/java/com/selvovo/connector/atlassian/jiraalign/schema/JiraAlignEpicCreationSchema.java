/*
 * Declares the fields offered when creating an epic and exposes them through a static method, so
 * the epic artifact schema can reuse the same list. The list is built new on each call. The
 * program field and the additional-programs field vary with the program field the matcher selects
 * for the repository, while the other entries are fixed constants.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsEpicType;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsEpicType.class)
public class JiraAlignEpicCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Inject
    private ArtifactSchemaScopeStateProvider scopeStateProvider;

    /**
     * In this file, epic type is the only field marked required, and its value is sent under the
     * API name type.
     */
    public static final Field<ValueWithLabel> EPIC_TYPE = Fields.newValueWithLabelField().label("Epic Type")
            .identity("epic-type").property(JiraAlignFieldProperties.API_FIELD_NAME,
                    "type")
            .required().create();
    /**
     * MVP is private, so outside code can only reach it through the list returned by
     * getFieldsForCreation.
     */
    private static final Field<Boolean> MVP = Fields.newBooleanField().label("MVP")
            .identity("mvp").create();
    public static final Field<List<ValueWithLabel>> RELEASES = Fields.newMultiValueWithLabelField()
            .mapsTo(JiraAlignFieldTemplates.INDEPENDENT_RELEASES)
            .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "releases")
            .create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return getFieldsForCreation(repositoryStateProvider, scopeStateProvider);
    }

    public static List<Field<?>> getFieldsForCreation(RepositoryStateProvider repositoryStateProvider,
            ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider) {
        // A new matcher is built on each call from the given scope provider, so nothing carries
        // over between calls.
        Field<ContainerLink> programField = new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider)
                .getBestProgramFieldMatch(repositoryStateProvider);
        List<Field<?>> fields = new ArrayList<>();
        fields.add(EPIC_TYPE);
        fields.add(MVP);
        fields.add(RELEASES);
        fields.add(JiraAlignFields.SUMMARY);
        fields.add(JiraAlignFields.OWNER);
        fields.add(JiraAlignFields.DESCRIPTION);
        fields.add(JiraAlignFields.STATE_VOLATILE);
        fields.add(programField);
        // The additional-programs field is paired with the chosen program field. If the matcher
        // returns PRIMARY_PROGRAM, ADDITIONAL_PRIMARY_PROGRAMS is added; for any other program
        // field, ADDITIONAL_PROGRAMS is added.
        fields.add(programField.equals(JiraAlignFields.PRIMARY_PROGRAM)
                ? JiraAlignFields.ADDITIONAL_PRIMARY_PROGRAMS : JiraAlignFields.ADDITIONAL_PROGRAMS);
        fields.add(JiraAlignArtifactHandleSchema.TYPE);
        return fields;
    }
}
