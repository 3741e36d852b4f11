/*
 * Declares the creation schema for Jira Align tasks, guarded by JiraAlignIsTaskType. defineSchema
 * ignores its scope and delegates to getFieldsForCreation, which JiraAlignTaskArtifactSchema also
 * calls, so its schema includes these same fields. Nine fixed fields are added in order, then a
 * task-type field is appended only when the matcher resolves an identity from the injected scope
 * state.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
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
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsTaskType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsTaskType.class)
public class JiraAlignTaskCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    public static final Field<Boolean> IS_AUTOMATION = Fields.newBooleanField().label("Automation")
            .identity("isAutomationTask").create();

    public static final Field<Boolean> IS_BLOCKED = Fields.newBooleanField().label("Blocked").identity("isBlocked")
            .create();
    /**
     * Effort in hours is required and bounded by 0 and 999, so 1000 or a negative number falls
     * outside the range.
     */
    public static final Field<Double> EFFORT = Fields.newDoubleField().label("Effort(Hrs)").identity("effortHours").maxValue(999d)
            .minValue(0d).required().create();
    /**
     * Free text that may contain line breaks, capped at 1000 characters.
     */
    private static final Field<String> NOTES = Fields.newStringField().label("Notes").identity("notes").withLineBreaks().maxLength(1000)
            .create();
    /**
     * The HTML description is required and capped at 4000 characters, far below the 123000 allowed
     * for story descriptions.
     */
    public static final Field<RichText> DESCRIPTION = Fields.newRichTextField().mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
            .label("Description").identity("description").mediaType(MediaType.TEXT_HTML).maxLength(4000).required().create();

    /**
     * Required, so a task cannot be created without a parent whose TYPE equals the Jira Align
     * story type id.
     */
    public static final Field<ArtifactLink> STORY_LINK = Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT)
            .identity("storyId").requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.STORY.getId()).required()
            .create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return getFieldsForCreation();
    }

    /**
     * Package-private so JiraAlignTaskArtifactSchema in this package can reuse it; returns a new
     * mutable list on each call.
     */
    List<Field<?>> getFieldsForCreation() {
        List<Field<?>> fields = new ArrayList<Field<?>>();

        fields.add(IS_AUTOMATION);
        fields.add(IS_BLOCKED);
        fields.add(EFFORT);
        fields.add(NOTES);
        fields.add(DESCRIPTION);
        fields.add(STORY_LINK);
        fields.add(JiraAlignFields.SUMMARY);
        fields.add(JiraAlignFields.STATE);
        fields.add(JiraAlignArtifactHandleSchema.TYPE);

        fields.addAll(versionDependentTaskCreationFields());

        return fields;
    }

    private List<Field<?>> versionDependentTaskCreationFields() {
        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
                artifactSchemaScopeStateProvider);
        // The candidates are "task" and "taskTypeId"; a match becomes the identity of a
        // value-with-label field mapped to the TASK_TYPE template, and no match leaves the field
        // out.
        Optional<String> taskTypeIdentity = fieldIdentityMatcher.getBestIdMatch("task", "taskTypeId");
        if (taskTypeIdentity.isPresent()) {
            return ImmutableList.of(Fields.newValueWithLabelField().mapsTo(JiraAlignFieldTemplates.TASK_TYPE)
                    .identity(taskTypeIdentity.get()).create());
        } else {
            return Collections.emptyList();
        }
    }
}
