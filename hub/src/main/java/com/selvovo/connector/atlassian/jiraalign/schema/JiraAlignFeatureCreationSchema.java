/*
 * Declares the fields offered when creating a feature and exposes them through a static method
 * that the feature artifact schema also calls. The list is rebuilt on each call. The release field
 * and the program field follow the program field the matcher selects, and the parent link's
 * allowed target type follows whether the repository supports capabilities. The overriding
 * defineSchema passes the injected repository answer and providers into that method.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsFeatureType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.List;

@ConditionalOperation(JiraAlignIsFeatureType.class)
public class JiraAlignFeatureCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private ArtifactRepository artifactRepository;

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    /**
     * Like the epic type field, this is sent under the API name type, but it is not marked
     * required.
     */
    public static final Field<ValueWithLabel> FEATURE_TYPE = Fields.newValueWithLabelField()
            .label("Feature Type")
            .identity("feature-type").property(JiraAlignFieldProperties.API_FIELD_NAME,
                    "type")
            .create();

    public static final Field<ValueWithLabel> PRIORITY = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PRIORITY).create();

    /**
     * Points accept whole numbers from 0 up to 2147483647, which is Integer.MAX_VALUE, so any
     * accepted value fits in a Java int.
     */
    public static final Field<Long> POINTS = Fields.newLongField().label("Points")
            .identity("points")
            .maxValue(2147483647L).minValue(0L).create();

    private static final Field<Boolean> MMF = Fields.newBooleanField().label("MMF")
            .identity("mmf").create();

    /**
     * Builds a new parent link field with identity parentId on each call. The parent must be a
     * capability when the repository supports capabilities, and an epic otherwise.
     */
    private static Field<?> parentField(boolean isCapabilitySupported) {
        final ArtifactLinkFieldBuilder fieldBuilder = Fields.newArtifactLinkField()
                .mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("parentId");

        if (isCapabilitySupported) {
            fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.CAPABILITY.getId());
        } else {
            fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.EPIC.getId());
        }

        return fieldBuilder.create();
    }

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Capability support is read from the injected repository on every defineSchema call.
        return getFieldsForCreation(
                JiraAlignTypes.isCapabilitySupported(artifactRepository),
                repositoryStateProvider,
                artifactSchemaScopeStateProvider);
    }

    public static List<Field<?>> getFieldsForCreation(boolean isCapabilitySupported,
            RepositoryStateProvider repositoryStateProvider,
            ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider) {
        Field<ContainerLink> programField = new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider)
                .getBestProgramFieldMatch(repositoryStateProvider);
        List<Field<?>> fields = new ArrayList<>();
        fields.add(PRIORITY);
        fields.add(FEATURE_TYPE);
        fields.add(MMF);
        fields.add(POINTS);
        fields.add(JiraAlignFields.TAGS);
        fields.add(JiraAlignFields.RELEASE_VEHICLES);
        fields.add(JiraAlignFields.SUMMARY);
        fields.add(JiraAlignFields.OWNER);
        // The release field follows the program field: when the matcher returns PRIMARY_PROGRAM,
        // PRIMARY_RELEASE is added; for any other program field, RELEASE is added.
        fields.add(programField.equals(JiraAlignFields.PRIMARY_PROGRAM)
                ? JiraAlignFields.PRIMARY_RELEASE : JiraAlignFields.RELEASE);
        fields.add(JiraAlignFields.DESCRIPTION);
        fields.add(JiraAlignFields.STATE_VOLATILE);
        fields.add(programField);
        fields.add(JiraAlignFields.PRODUCT);
        fields.add(JiraAlignArtifactHandleSchema.TYPE);
        // The parent link is added last, after the shared type field, and is a new field instance
        // on each call.
        fields.add(parentField(isCapabilitySupported));

        return fields;
    }
}
