/*
 * Declares the creation schema used for Jira Align themes; the operation applies only where the
 * JiraAlignIsThemeType condition holds. defineSchema ignores its scope and returns a fixed set of
 * static fields plus up to three date fields. Each date field is added only when
 * JiraAlignFieldIdentityMatcher picks an identity from its two candidate names. The matcher reads
 * the injected ArtifactSchemaScopeStateProvider, so the injection must be done before defineSchema
 * is called. The start and target dates are tied to each other through before/after constraints.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsThemeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

@ConditionalOperation(JiraAlignIsThemeType.class)
public class JiraAlignThemeCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    /**
     * Multi-select of container links whose options come from the "programs" list endpoint;
     * RELEASES depends on it, so it must be declared first.
     */
    static public final Field<List<ContainerLink>> PROGRAMS = Fields.newMultiContainerLinkField().mapsTo(
            JiraAlignFieldTemplates.PROGRAMS).property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "programs")
            .flatHierarchy().create();
    static public final Field<Boolean> IS_ACTIVE = Fields.newBooleanField().label("Active").identity("isActive")
            .required().create();
    /**
     * Stored as a Long but capped at Integer.MAX_VALUE, so only non-negative values that fit in an
     * int are allowed.
     */
    private static final Field<Long> BUDGET = Fields.newLongField().label("Theme Planned Budget")
            .identity("plannedBudget").minValue(0L).maxValue(Integer.MAX_VALUE).create();
    static public final Field<Boolean> IS_MAJOR = Fields.newBooleanField().label("Major").identity("isMajor").create();
    private static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION)
            .identity("description").withLineBreaks().maxLength(10000).create();
    /**
     * Release options are loaded from the "releases" endpoint and are tied to PROGRAMS through
     * dependsOn.
     */
    static public final Field<List<ValueWithLabel>> RELEASES = Fields.newMultiValueWithLabelField().label("Releases")
            .identity("releaseIds").property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "releases")
            .dependsOn(PROGRAMS).create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return getFieldsForCreation();
    }

    /**
     * Builds a new mutable list on every call, so callers may add to it without affecting later
     * calls. The static fields come first, followed by whichever version-dependent date fields
     * were matched.
     */
    List<Field<?>> getFieldsForCreation() {

        List<Field<?>> fields = new ArrayList<Field<?>>();

        fields.add(PROGRAMS);
        fields.add(RELEASES);
        fields.add(DESCRIPTION);
        fields.add(IS_ACTIVE);
        fields.add(BUDGET);
        fields.add(IS_MAJOR);
        fields.add(JiraAlignFields.SUMMARY);
        fields.add(JiraAlignFields.STATE);
        fields.add(JiraAlignArtifactHandleSchema.TYPE);
        fields.addAll(versionDependentThemeCreationFields());

        return fields;
    }

    /**
     * A new matcher is built on each call from the current scope state, so the result can change
     * with the state the provider returns. When the matcher returns empty for a field, that field
     * is left out.
     */
    private List<Field<?>> versionDependentThemeCreationFields() {

        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(
                artifactSchemaScopeStateProvider);
        List<Field<?>> versionDependentThemeCreationFields = new ArrayList<>();

        addPortfolioAskField(versionDependentThemeCreationFields, fieldIdentityMatcher);
        addStartDateField(versionDependentThemeCreationFields, fieldIdentityMatcher);
        addDueField(versionDependentThemeCreationFields, fieldIdentityMatcher);

        return versionDependentThemeCreationFields;
    }

    private void addPortfolioAskField(List<Field<?>> fields, JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // When neither "portfolioAskDate" nor "estimateDate" gives a match, the field is left out
        // of the schema.
        Optional<String> portfolioAskIdentity = fieldIdentityMatcher.getBestIdMatch("portfolioAskDate", "estimateDate");
        if (portfolioAskIdentity.isPresent()) {
            fields.add(Fields.newDateField().mapsTo(JiraAlignFieldTemplates.PORTFOLIO_ASK)
                    .identity(portfolioAskIdentity.get()).minValue(DateFieldBuilder.newIso8601Date("1753-01-01"))
                    .create());
        }
    }

    private void addStartDateField(List<Field<?>> fields, JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // The field is left out when neither candidate identity matches. When it is present, its
        // value must come before the DUE field.
        Optional<String> startDateIdentity = fieldIdentityMatcher.getBestIdMatch("startInitiationDate", "startDate");
        if (startDateIdentity.isPresent()) {
            fields.add(Fields.newDateField().mapsTo(JiraAlignFieldTemplates.START_DATE)
                    .identity(startDateIdentity.get()).minValue(DateFieldBuilder.newIso8601Date("1753-01-01"))
                    .before(ArtifactFields.DUE).create());
        }
    }

    private void addDueField(List<Field<?>> fields, JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        // Mapped to the standard DUE field, so the start date's before(DUE) constraint refers to
        // this field when it is present. Its value must come after START_DATE.
        Optional<String> dueIdentity = fieldIdentityMatcher.getBestIdMatch("targetCompletionDate", "targetDate");
        if (dueIdentity.isPresent()) {
            fields.add(Fields.newDateField().mapsTo(ArtifactFields.DUE).label("Target Completion")
                    .identity(dueIdentity.get()).minValue(DateFieldBuilder.newIso8601Date("1753-01-01"))
                    .after(JiraAlignFieldTemplates.START_DATE).create());
        }
    }
}
