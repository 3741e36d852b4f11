/*
 * Declares the creation schema for Jira Align story artifacts, guarded by a @ConditionalOperation
 * that names JiraAlignIsStoryType. defineSchema ignores its scope and delegates to
 * getFieldsForCreation, which builds a new list of fixed fields and then adds fields resolved
 * against the injected scope state. The automation field is added only when the identity matcher
 * returns one of two candidate identities, so the schema can differ between servers that expose
 * different field names.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsStoryType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

@ConditionalOperation(JiraAlignIsStoryType.class)
public class JiraAlignStoryCreationSchema extends DefineArtifactCreationSchemaOperation {

    /**
     * Passed to JiraAlignFields.createSprintField, so the sprint field is rebuilt on every
     * getFieldsForCreation call rather than shared as a constant.
     */
    @Inject
    private ArtifactRepository repository;
    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    /**
     * The title is required and capped at 300 characters, so a 301-character summary exceeds the
     * limit.
     */
    private static final Field<String> SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).label("Title")
            .identity("title").maxLength(300).required().create();

    public static final Field<Boolean> MMF = Fields.newBooleanField().label("MMF").identity("mmf").create();

    /**
     * Only an artifact whose TYPE equals the Jira Align feature type id can be linked as the
     * parent.
     */
    private static final Field<ArtifactLink> FEATURE_LINK = Fields.newArtifactLinkField()
            .mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("featureId")
            .requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.FEATURE.getId()).create();
    private static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
            .mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).mediaType(MediaType.TEXT_HTML).required().maxLength(123000)
            .create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return getFieldsForCreation();
    }

    /**
     * Returns a new mutable list on each call; the thirteen fixed fields come first and any
     * version-dependent field is appended last.
     */
    public List<Field<?>> getFieldsForCreation() {
        List<Field<?>> fields = new ArrayList<Field<?>>();

        fields.add(SUMMARY);
        fields.add(FEATURE_LINK);
        fields.add(MMF);
        fields.add(DESCRIPTION);
        fields.add(JiraAlignFields.TAGS);
        fields.add(JiraAlignFields.TEAM);
        fields.add(JiraAlignFields.createSprintField(repository));
        fields.add(JiraAlignFields.RELEASE_VEHICLES);
        fields.add(JiraAlignFields.RELEASE);
        fields.add(JiraAlignFields.STATE);
        fields.add(JiraAlignFields.PROGRAM);
        fields.add(JiraAlignFields.OWNER);
        fields.add(JiraAlignArtifactHandleSchema.TYPE);

        fields.addAll(versionDependentStoryCreationFields());

        return fields;
    }

    private List<Field<?>> versionDependentStoryCreationFields() {
        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
                artifactSchemaScopeStateProvider);
        // The candidates are "automation" and "automationId"; a match becomes the identity of a
        // value-with-label field mapped to the AUTOMATION template.
        Optional<String> automationIdentity = fieldIdentityMatcher.getBestIdMatch("automation", "automationId");
        if (automationIdentity.isPresent()) {
            return ImmutableList.of(Fields.newValueWithLabelField().mapsTo(JiraAlignFieldTemplates.AUTOMATION)
                    .identity(automationIdentity.get()).create());
        } else {
            // With no match the story schema has no automation field, and building the schema does
            // not fail.
            return Collections.emptyList();
        }
    }
}
