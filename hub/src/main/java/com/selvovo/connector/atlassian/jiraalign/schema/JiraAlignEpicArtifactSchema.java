/*
 * Builds the field list for an epic artifact by adding fields on top of the inherited base schema:
 * report color and acceptance criteria, a developmental step field whose API name depends on the
 * scope state, and the whole epic creation field set. The creation fields come from the static
 * helper in the epic creation schema, called with this class's injected providers, so the epic's
 * schema and its creation schema list the same creation fields. Both injected providers are read
 * on every defineSchema call, since each call builds a new matcher and program field from them.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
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
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsEpicType;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsEpicType.class)
public class JiraAlignEpicArtifactSchema extends JiraAlignArtifactSchema {
    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;
    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    /**
     * Revision reads the API value named lastUpdatedDate, which is the same name MODIFIED uses as
     * its identity.
     */
    public static final Field<Revision> REVISION = JiraAlignFieldBuilders.revision()
            .property(JiraAlignFieldProperties.API_FIELD_NAME, "lastUpdatedDate").create();
    public static final Field<Date> MODIFIED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
            .identity("lastUpdatedDate").readOnly().create();
    public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
            .identity("createdDate").readOnly().create();
    public static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField()
            .mapsTo(ArtifactFields.MODIFIED_BY).identity("lastUpdatedBy").readOnly().create();
    /**
     * The theme link is volatile and only accepts targets whose type attribute equals the theme
     * type id.
     */
    public static final Field<ArtifactLink> THEME = Fields.newArtifactLinkField().label("Theme")
            .identity("themeId").volatility(Volatility.VOLATILE)
            .requiresTargetAttributeValue(ArtifactFields.TYPE, JiraAlignTypes.THEME.getId()).create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The builder keeps insertion order, so the schema lists base fields first, then the two
        // shared fields, then the version-dependent fields, then the creation fields. Guava's
        // immutable builder rejects null elements, and duplicates are kept rather than merged.
        ImmutableList.Builder<Field<?>> schema = ImmutableList.builder();

        schema.addAll(super.defineSchema(scope));
        schema.add(JiraAlignFields.REPORT_COLOR, JiraAlignFields.ACCEPTANCE_CRITERIA);
        schema.addAll(versionDependentEpicFields());
        schema.addAll(
                JiraAlignEpicCreationSchema.getFieldsForCreation(repositoryStateProvider, artifactSchemaScopeStateProvider));

        return schema.build();
    }

    /**
     * Returns a new mutable list on each call holding zero or one field, since the developmental
     * step field is added only when the matcher finds an identity for it.
     */
    private List<Field<?>> versionDependentEpicFields() {
        final JiraAlignFieldIdentityMatcher fieldIdentityMatcher =
                new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider);
        final List<Field<?>> versionDependentStoryFields = new ArrayList<>();

        addDevelopmentalStepField(versionDependentStoryFields, fieldIdentityMatcher);

        return versionDependentStoryFields;
    }

    private void addDevelopmentalStepField(List<Field<?>> versionDependentThemeFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // The matcher is asked for the best match between the two candidate API names; an empty
        // result leaves the developmental step field out of the schema.
        final Optional<String> developmentalStepIdentity =
                fieldIdentityMatcher.getBestIdMatch("developmentalStepId",
                        "processStepId");

        if (developmentalStepIdentity.isPresent()) {
            // The matched name becomes the API field name, and options are listed from the
            // valuestreams endpoint. The field is volatile and depends on whichever program field
            // the matcher picks for this repository.
            versionDependentThemeFields.add(
                    Fields.newValueWithLabelField()
                            .mapsTo(JiraAlignFieldTemplates.DEVELOPMENTAL_STEP)
                            .property(JiraAlignFieldProperties.API_FIELD_NAME, developmentalStepIdentity.get())
                            .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT,
                                    "valuestreams")
                            .dependsOn(fieldIdentityMatcher.getBestProgramFieldMatch(repositoryStateProvider))
                            .volatility(Volatility.VOLATILE)
                            .create());
        }
    }
}
