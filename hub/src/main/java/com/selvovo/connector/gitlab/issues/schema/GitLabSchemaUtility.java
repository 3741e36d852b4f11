/*
 * Builds the field lists for GitLab issue schemas from the shared GitLabFields constants: one list
 * of eighteen fields for existing artifacts, and one for creating artifacts that mixes shared
 * constants with freshly built field variants.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class GitLabSchemaUtility {

    /**
     * Returns a new mutable list on each call, so callers may add fields without affecting other
     * callers.
     */
    public static List<Field<?>> getCommonFieldsForArtifactSchema() {
        // The list holds the shared constants, so their modifiers carry over; for example,
        // CREATED_AT and TITLE come in with whatever GitLabFields set.
        return Lists.newArrayList( //
                GitLabFields.AUTHOR, //
                GitLabFields.CONFIDENTIAL, //
                GitLabFields.CREATED_AT, //
                GitLabFields.DESCRIPTION, //
                GitLabFields.DOWNVOTES, //
                GitLabFields.DUE_DATE, //
                GitLabFields.FORMATTED_IID, //
                GitLabFields.ID, //
                GitLabFields.IID, //
                GitLabFields.LABELS, //
                GitLabFields.PROJECT, //
                GitLabFields.REVISION, //
                GitLabFields.STATE, //
                GitLabFields.TITLE, //
                GitLabFields.TYPE, //
                GitLabFields.UPDATED_AT, //
                GitLabFields.UPVOTES, //
                GitLabFields.WEB_URL //
        );
    }

    /**
     * Creation schema builds its own read-only type field so project can depend on that instance
     * rather than on TYPE.
     */
    @SuppressWarnings("null")
    public static List<Field<?>> getCommonFieldsForArtifactCreationSchema() {
        // One instance is built and used twice, so the project field depends on the very type
        // field that sits in the list.
        Field<ValueWithLabel> typeField = GitLabFields //
                .type() //
                .readOnly() //
                .create();
        // createdAt() is created without readOnly and title gets required here; LABELS is the
        // shared constant, so it still depends on GitLabFields.PROJECT.
        return Lists.newArrayList( //
                GitLabFields.CONFIDENTIAL, //
                GitLabFields.DESCRIPTION, //
                GitLabFields.DUE_DATE, //
                GitLabFields.createdAt().create(), //
                GitLabFields.LABELS, //
                GitLabFields.project().dependsOn(typeField).create(), //
                GitLabFields.title().required().create(), //
                typeField //
        );
    }

}
