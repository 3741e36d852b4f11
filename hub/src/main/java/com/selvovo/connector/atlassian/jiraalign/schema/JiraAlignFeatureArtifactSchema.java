/*
 * Builds the field list for a feature artifact from the inherited base schema, two shared fields,
 * fields whose identities are chosen per scope, and the full feature creation field set. The
 * version-dependent part asks a field identity matcher, built from the injected scope state
 * provider, which of two candidate API names to use for the blocked, created and developmental
 * step fields. Each of these fields is added only when a name is found. The creation fields come
 * from the feature creation schema's static helper, which is told whether the repository supports
 * capabilities, so the feature's schema and its creation schema share that list.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsFeatureType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

@ConditionalOperation(JiraAlignIsFeatureType.class)
public class JiraAlignFeatureArtifactSchema extends JiraAlignArtifactSchema {
    /**
     * The repository is used only to ask whether capabilities are supported, and that answer
     * decides the allowed parent link type in the creation fields.
     */
    @Inject
    private ArtifactRepository artifactRepository;
    @Inject
    private RepositoryStateProvider repositoryStateProvider;
    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    public static final Field<Revision> REVISION = JiraAlignFieldBuilders.revision()
            .property(JiraAlignFieldProperties.API_FIELD_NAME, "lastUpdatedDate").create();
    public static final Field<Date> MODIFIED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
            .identity("lastUpdatedDate").readOnly().create();
    public static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField()
            .mapsTo(ArtifactFields.MODIFIED_BY).identity("lastUpdatedBy").readOnly().create();
    public static final Field<ValueWithLabel> T_SHIRT = Fields.newValueWithLabelField().label("T-Shirt")
            .identity("estimateTshirt").readOnly().create();
    public static final Field<Double> TEAM_WEEKS = Fields.newDoubleField().label("Team Weeks")
            .identity("manWeeks").readOnly().create();
    /**
     * Unlike the epic schema's theme link, this one is read-only and is not marked volatile.
     */
    public static final Field<ArtifactLink> THEME = Fields.newArtifactLinkField().label("Theme")
            .identity("themeId").readOnly()
            .requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.THEME.getId()).create();
    public static final Field<String> BLOCKED_REASON = Fields.newStringField().label("Blocked Reason")
            .identity("blockedReason").readOnly().create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Iterables.concat chains the four lists in this order, and Lists.newArrayList copies them
        // into one mutable list, so base fields come first and creation fields last. All four
        // source lists are built before concatenation because they are method arguments.
        return Lists.newArrayList(Iterables.concat(
                super.defineSchema(scope),
                ImmutableList.of(JiraAlignFields.REPORT_COLOR, JiraAlignFields.ACCEPTANCE_CRITERIA),
                versionDependentFeatureFields(),
                JiraAlignFeatureCreationSchema.getFieldsForCreation(
                        JiraAlignTypes.isCapabilitySupported(artifactRepository),
                        repositoryStateProvider,
                        artifactSchemaScopeStateProvider)));
    }

    /**
     * Each call makes a new matcher and a new list. The list holds up to three fields, added in
     * the order blocked, created, developmental step, and each one only when its identity is
     * found.
     */
    private List<Field<?>> versionDependentFeatureFields() {
        final JiraAlignFieldIdentityMatcher fieldIdentityMatcher =
                new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider);
        final List<Field<?>> versionDependentFeatureFields = new ArrayList<>();

        addBlockedField(versionDependentFeatureFields, fieldIdentityMatcher);
        addCreatedField(versionDependentFeatureFields, fieldIdentityMatcher);
        addProgramField(versionDependentFeatureFields, fieldIdentityMatcher);

        return versionDependentFeatureFields;
    }

    private void addBlockedField(List<Field<?>> versionDependentFeatureFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // The matched name, either isBlocked or blocked, becomes the identity of a read-only
        // boolean mapped to the blocked template; an empty match adds nothing.
        final Optional<String> blockedIdentity = fieldIdentityMatcher.getBestIdMatch(
                "isBlocked",
                "blocked");

        if (blockedIdentity.isPresent()) {
            versionDependentFeatureFields.add(Fields.newBooleanField().mapsTo(JiraAlignFieldTemplates.BLOCKED)
                    .identity(blockedIdentity.get())
                    .readOnly()
                    .create());
        }
    }

    private void addCreatedField(List<Field<?>> versionDependentFeatureFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // This follows the same pattern for the created time with createDate or createdDate; an
        // empty match leaves the created field out.
        final Optional<String> createdIdentity = fieldIdentityMatcher.getBestIdMatch(
                "createDate",
                "createdDate");

        if (createdIdentity.isPresent()) {
            versionDependentFeatureFields.add(Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
                    .identity(createdIdentity.get())
                    .readOnly()
                    .create());
        }
    }

    private void addProgramField(List<Field<?>> versionDependentFeatureFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // The program candidates are the identities of the same two constants that
        // getProgramFieldFromFieldId searches.
        final Optional<String> programIdentity = fieldIdentityMatcher.getBestIdMatch(
                JiraAlignFields.PRIMARY_PROGRAM.getIdentity(),
                JiraAlignFields.PROGRAM.getIdentity());
        final Optional<String> developmentalStepIdentity = fieldIdentityMatcher.getBestIdMatch(
                "developmentalStepId",
                "processStepId");

        // Both matches are required, because the developmental step field is declared dependent on
        // a program field. For example, a present program match with an empty developmental step
        // match adds nothing.
        if (programIdentity.isPresent() && developmentalStepIdentity.isPresent()) {
            versionDependentFeatureFields.add(Fields.newValueWithLabelField()
                    .mapsTo(JiraAlignFieldTemplates.DEVELOPMENTAL_STEP)
                    .property(JiraAlignFieldProperties.API_FIELD_NAME, developmentalStepIdentity.get())
                    .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT,
                            "valuestreams")
                    .dependsOn(getProgramFieldFromFieldId(programIdentity.get()))
                    .volatility(Volatility.VOLATILE)
                    .create());
        }
    }

    /**
     * Checks PRIMARY_PROGRAM first, then PROGRAM, and returns the first one whose identity equals
     * the given id. If neither matches, Optional.get throws NoSuchElementException, so callers
     * must pass one of those two identities.
     */
    private Field<?> getProgramFieldFromFieldId(String programFieldId) {
        return ImmutableList.of(JiraAlignFields.PRIMARY_PROGRAM, JiraAlignFields.PROGRAM).stream()
                .filter(field -> programFieldId.equals(field.getIdentity()))
                .findFirst()
                .get();
    }
}
