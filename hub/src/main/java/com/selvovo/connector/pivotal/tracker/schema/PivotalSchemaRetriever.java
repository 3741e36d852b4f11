/*
 * Builds the ordered list of fields for a Pivotal Tracker artifact type, read from the TYPE
 * attribute of the schema scope. getArtifactCreationSchemaFields assembles the fields used when
 * creating an artifact. getArtifactSchemaFields reuses it with creation set to false, then appends
 * fields that only exist once an artifact exists. The static lists are immutable building blocks;
 * each call copies them into a fresh ArrayList, which is why the full schema can append to the
 * creation result.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.ArrayList;
import java.util.List;

public class PivotalSchemaRetriever {
    /**
     * Shared by stories and releases. The after and before fields built for those two types are
     * declared dependent on IS_ACCEPTED, which this list supplies.
     */
    private static final List<Field<?>> BASE_STORY_FIELDS = ImmutableList.of(PivotalFields.STATE, PivotalFields.SUBTYPE,
            PivotalFields.LABELS, PivotalFields.INTERNAL_LABELS_FOR_EPICS, PivotalFields.ACCEPTED_AT,
            PivotalFields.TOTAL_CYCLE_TIME, PivotalFields.STARTED_TIME, PivotalFields.STARTED_COUNT,
            PivotalFields.FINISHED_TIME, PivotalFields.FINISHED_COUNT, PivotalFields.DELIVERED_TIME,
            PivotalFields.DELIVERED_COUNT, PivotalFields.REJECTED_TIME, PivotalFields.REJECTED_COUNT,
            PivotalFields.EXTERNAL_INTEGRATION_ID, PivotalFields.INTEGRATION, PivotalFields.INTEGRATION_URL,
            PivotalFields.REQUESTED_BY, PivotalFields.OWNER_IDS, PivotalFields.TASKS, PivotalFields.EPICS,
            PivotalFields.IS_ACCEPTED);
    private static final List<Field<?>> NON_RELEASE_STORY_FIELDS = ImmutableList.of(PivotalFields.ESTIMATE);
    private static final List<Field<?>> EPIC_FIELDS = ImmutableList.of(PivotalFields.LABEL, PivotalFields.COMPLETED_AT,
            PivotalFields.STORIES);
    private static final List<Field<?>> CREATION_FIELDS = ImmutableList.of(PivotalFields.TYPE, PivotalFields.PROJECT);
    private static final List<Field<?>> NON_TASK_CREATION_FIELDS = ImmutableList.of(PivotalFields.NAME,
            PivotalFields.DESCRIPTION, PivotalFields.FOLLOWER_IDS, PivotalFields.COMMENTS,
            PivotalFields.GOOGLE_ATTACHMENT_LINKS);
    private static final List<Field<?>> TASK_FIELDS = ImmutableList.of(PivotalFields.TASK_NAME, PivotalFields.COMPLETE,
            PivotalFields.POSITION);
    private static final List<Field<?>> ADDITIONAL_SCHEMA_FIELDS = ImmutableList.of(PivotalFields.ID,
            PivotalFields.HANDLE_ID, PivotalFields.PARENT_STORY_ID, PivotalFields.REVISION, PivotalFields.UPDATED_AT,
            PivotalFields.CREATED_AT);

    private static final List<Field<?>> NON_TASK_SCHEMA_FIELDS = ImmutableList.of(PivotalFields.URL,
            PivotalFields.ATTACHMENTS);

    private static final List<Field<?>> RELEASE_FIELDS = ImmutableList.of(PivotalFields.DEADLINE,
            PivotalFields.PROJECTED_COMPLETION, PivotalFields.POINTS_ACCEPTED, PivotalFields.POINTS_TOTAL,
            PivotalFields.COUNTS_ACCEPTED, PivotalFields.COUNTS_TOTAL);

    public List<Field<?>> getArtifactSchemaFields(ArtifactSchemaScope scope) {
        // Passing false selects PARENT_STORY rather than PARENT_STORY_CREATION for tasks. For a
        // story this yields 32 fields (2 creation, 5 non-task, 22 base story, 1 estimate, plus
        // after and before), and the two appends below bring it to 40.
        List<Field<?>> fieldList = getArtifactCreationSchemaFields(scope, false);
        // Add in all the fields we want our schema to have that are not
        // applicable to creation.
        fieldList.addAll(ADDITIONAL_SCHEMA_FIELDS);
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        // Tasks get no URL or attachments, so a task schema ends up as 6 creation-time fields plus
        // the 6 additional ones, 12 in all.
        if (!type.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE)) {
            fieldList.addAll(NON_TASK_SCHEMA_FIELDS);
        }
        return fieldList;
    }

    public List<Field<?>> getArtifactCreationSchemaFields(ArtifactSchemaScope scope, boolean creation) {
        // The type is read once and compared with equals against the constants of
        // PivotalListFullTypeOptionsOperation. A type matching none of them still gets the
        // creation and non-task fields, but nothing type-specific.
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);

        List<Field<?>> fields = new ArrayList<>();
        fields.addAll(CREATION_FIELDS);

        // This first branch splits tasks from all other types over name, description and
        // followers. The second chain below adds the per-type fields on its own, and a task
        // matches none of its branches.
        if (type.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE)) {
            fields.addAll(TASK_FIELDS);
            // Creation schemas use PARENT_STORY_CREATION and read schemas use PARENT_STORY.
            Field<ArtifactLink> parentStory = creation ? PivotalFields.PARENT_STORY_CREATION
                    : PivotalFields.PARENT_STORY;
            fields.add(parentStory);
        } else {
            fields.addAll(NON_TASK_CREATION_FIELDS);
        }

        if (type.equals(PivotalListFullTypeOptionsOperation.STORY_TYPE)) {
            fields.addAll(BASE_STORY_FIELDS);
            fields.addAll(NON_RELEASE_STORY_FIELDS);
            // The after and before fields are built anew on each call and made dependent on
            // IS_ACCEPTED, which BASE_STORY_FIELDS has already put into the list.
            fields.add(PivotalFieldBuilders.after().dependsOn(PivotalFields.IS_ACCEPTED).create());
            fields.add(PivotalFieldBuilders.before().dependsOn(PivotalFields.IS_ACCEPTED).create());
        } else if (type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
            fields.addAll(BASE_STORY_FIELDS);
            fields.addAll(RELEASE_FIELDS);
            fields.add(PivotalFieldBuilders.after().dependsOn(PivotalFields.IS_ACCEPTED).create());
            fields.add(PivotalFieldBuilders.before().dependsOn(PivotalFields.IS_ACCEPTED).create());
        } else if (type.equals(PivotalListFullTypeOptionsOperation.EPIC_TYPE)) {
            fields.addAll(EPIC_FIELDS);
            // Epics carry no IS_ACCEPTED field, so their after and before fields have no
            // dependency.
            fields.add(PivotalFieldBuilders.after().create());
            fields.add(PivotalFieldBuilders.before().create());
        }

        return fields;
    }

}
