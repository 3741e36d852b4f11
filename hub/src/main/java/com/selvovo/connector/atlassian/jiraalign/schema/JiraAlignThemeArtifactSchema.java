/*
 * Defines the full artifact schema for Jira Align themes, guarded by JiraAlignIsThemeType.
 * defineSchema concatenates the base fields, fields whose identities are resolved against the
 * injected scope state, the report color field and the theme creation schema's fields. Each
 * version-dependent helper appends to one shared list and adds nothing when its matcher finds no
 * identity, so that list can be empty.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsThemeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsThemeType.class)
public class JiraAlignThemeArtifactSchema extends JiraAlignArtifactSchema {
    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
    @Inject
    private JiraAlignThemeCreationSchema creationSchema;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The lazy concatenation is copied into a new list, which fixes the order as base,
        // version-dependent, REPORT_COLOR, then creation fields.
        return Lists.newArrayList(Iterables.concat(super.defineSchema(scope),
                versionDependentThemeFields(), ImmutableList.of(JiraAlignFields.REPORT_COLOR),
                creationSchema.getFieldsForCreation()));
    }

    private List<Field<?>> versionDependentThemeFields() {
        // One matcher is shared by the three helpers below, which append in a fixed order:
        // revision, modified, created, then developmental step.
        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
                artifactSchemaScopeStateProvider);
        List<Field<?>> versionDependentThemeFields = new ArrayList<Field<?>>();

        addRevisionAndModifiedFields(versionDependentThemeFields, fieldIdentityMatcher);
        addCreatedField(versionDependentThemeFields, fieldIdentityMatcher);
        addDevelopmentalStepField(versionDependentThemeFields, fieldIdentityMatcher);

        return versionDependentThemeFields;
    }

    private void addRevisionAndModifiedFields(List<Field<?>> versionDependentThemeFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // A single match such as "lastUpdatedDate" becomes the API field name of both the revision
        // and the modified field, so either both are added or neither is.
        Optional<String> revisionIdentity = fieldIdentityMatcher.getBestIdMatch("lastUpdatedDate", "lastModifiedDate");
        if (revisionIdentity.isPresent()) {
            versionDependentThemeFields.add(
                    JiraAlignFieldBuilders.revision()
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, revisionIdentity.get()).create());
            versionDependentThemeFields.add(
                    JiraAlignFieldBuilders.modified()
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, revisionIdentity.get()).create());
        }
    }

    private void addCreatedField(List<Field<?>> versionDependentThemeFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // Adds a read-only created timestamp identified by "createDate" or "createdDate",
        // whichever the matcher returns.
        Optional<String> createdIdentity = fieldIdentityMatcher.getBestIdMatch("createDate", "createdDate");
        if (createdIdentity.isPresent()) {
            versionDependentThemeFields.add(Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
                    .identity(createdIdentity.get()).readOnly().create());
        }
    }

    private void addDevelopmentalStepField(List<Field<?>> versionDependentThemeFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // Three candidate identities are tried, and the result is used as the API field name
        // rather than as the field identity.
        Optional<String> developmentalStepIdentity = fieldIdentityMatcher.getBestIdMatch("developmentalStepId",
                "lifeCycleStateId", "processStepId");
        if (developmentalStepIdentity.isPresent()) {
            // Its options come from the "valuestreams" list endpoint and depend on the PROGRAMS
            // field of the theme creation schema; the field is read-only and marked volatile.
            versionDependentThemeFields.add(
                    Fields.newValueWithLabelField().mapsTo(JiraAlignFieldTemplates.DEVELOPMENTAL_STEP)
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, developmentalStepIdentity.get())
                            .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "valuestreams")
                            .dependsOn(JiraAlignThemeCreationSchema.PROGRAMS).volatility(Volatility.VOLATILE)
                            .readOnly().create());
        }
    }
}
