/*
 * Defines the full artifact schema for Jira Align tasks by concatenating the base
 * JiraAlignArtifactSchema fields, the injected task creation schema's fields, and revision and
 * modified fields whose API name depends on what the scope state exposes.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsTaskType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsTaskType.class)
public class JiraAlignTaskArtifactSchema extends JiraAlignArtifactSchema {

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
    /**
     * Supplies getFieldsForCreation, so every creation field also appears in this schema.
     */
    @Inject
    private JiraAlignTaskCreationSchema taskCreationSchema;

    public static final Field<Date> CREATED = JiraAlignFields.CREATE_DATE;

    public static final Field<PersonHandle> OWNER = Fields.newPersonHandleField().mapsTo(ArtifactFields.ASSIGNEE).label("Owner")
            .identity("ownerId").readOnly().create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Iterables.concat is a lazy view; copying it into a new ArrayList fixes the order as base
        // fields, creation fields, then version-dependent fields.
        return Lists.newArrayList(Iterables.concat(super.defineSchema(scope),
                taskCreationSchema.getFieldsForCreation(),
                versionDependentTaskFields()));
    }

    private List<Field<?>> versionDependentTaskFields() {
        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
                artifactSchemaScopeStateProvider);
        // The candidates are "lastUpdatedDate" and "lastModifiedDate"; the returned identity is
        // the API field name for both the revision and the modified field, so a match of
        // "lastModifiedDate" sets that name on both.
        Optional<String> modifiedIdentity = fieldIdentityMatcher.getBestIdMatch("lastUpdatedDate", "lastModifiedDate");
        if (modifiedIdentity.isPresent()) {
            return ImmutableList.of(
                    JiraAlignFieldBuilders.revision()
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, modifiedIdentity.get()).create(),
                    JiraAlignFieldBuilders.modified()
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, modifiedIdentity.get()).create());
        } else {
            // Without a match neither the revision field nor the modified field is defined.
            return Collections.emptyList();
        }
    }
}
