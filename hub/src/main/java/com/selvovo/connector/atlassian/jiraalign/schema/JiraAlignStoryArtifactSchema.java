/*
 * Defines the schema for JiraAlign story artifacts and is tied to the JiraAlignIsStoryType
 * condition. defineSchema concatenates, in this order, the parent schema's fields, fields whose
 * presence depends on the exemplar artifact, acceptance criteria and creation date, and the
 * creation fields that the injected creation schema supplies. Both injected members are read
 * inside defineSchema, so it works only after injection has filled them.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsStoryType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

@ConditionalOperation(JiraAlignIsStoryType.class)
public class JiraAlignStoryArtifactSchema extends JiraAlignArtifactSchema {

    @Inject
    private JiraAlignStoryCreationSchema storyCreationSchema;

    @Inject
    private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

    /**
     * Has API_FIELD_NAME set to "lastUpdatedDate", so getApiName reads the revision from the same
     * API field that MODIFIED uses as its identity.
     */
    public static final Field<Revision> REVISION =
            JiraAlignFieldBuilders.revision()
                                  .property(JiraAlignFieldProperties.API_FIELD_NAME, "lastUpdatedDate")
                                  .create();

    public static final Field<Date> MODIFIED = JiraAlignFieldBuilders.modified().identity("lastUpdatedDate").create();

    public static final Field<PersonHandle> MODIFIED_BY =
            Fields.newPersonHandleField()
                  .mapsTo(ArtifactFields.MODIFIED_BY)
                  .identity("lastUpdatedBy")
                  .readOnly()
                  .create();

    public static final Field<Long> EFFORT =
            Fields.newLongField()
                  .label("Effort")
                  .identity("effortPoints")
                  .readOnly()
                  .create();

    public static final Field<Long> VALUE =
            Fields.newLongField()
                  .label("Value")
                  .identity("valuePoints")
                  .readOnly()
                  .create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return Lists.newArrayList(
                Iterables.concat(super.defineSchema(scope),
                                 versionDependentStoryFields(),
                                 ImmutableList.of(JiraAlignFields.ACCEPTANCE_CRITERIA, JiraAlignFields.CREATE_DATE),
                                 storyCreationSchema.getFieldsForCreation()));
    }

    /**
     * A new matcher is built on each call, so it reads the exemplar field ids present in the scope
     * state at that time instead of holding them across schema builds.
     */
    private List<Field<?>> versionDependentStoryFields() {
        JiraAlignFieldIdentityMatcher fieldIdentityMatcher = new JiraAlignFieldIdentityMatcher(artifactSchemaScopeStateProvider);
        List<Field<?>> versionDependentStoryFields = new ArrayList<>();
        addDevelopmentalStepField(versionDependentStoryFields, fieldIdentityMatcher);
        return versionDependentStoryFields;
    }

    /**
     * Adds a developmental step field only if the exemplar has "developmentalStepId" or, failing
     * that, "processStepId". The match becomes API_FIELD_NAME, and the rest comes from the
     * DEVELOPMENTAL_STEP template mapping. For example, an exemplar holding only "processStepId"
     * yields a field whose getApiName is "processStepId", and an exemplar holding neither adds no
     * field.
     */
    private void addDevelopmentalStepField(List<Field<?>> versionDependentStoryFields,
            JiraAlignFieldIdentityMatcher fieldIdentityMatcher) {
        Optional<String> developmentalStepIdentity = fieldIdentityMatcher.getBestIdMatch("developmentalStepId", "processStepId");
        if (developmentalStepIdentity.isPresent()) {
            versionDependentStoryFields.add(
                    Fields.newValueWithLabelField()
                          .mapsTo(JiraAlignFieldTemplates.DEVELOPMENTAL_STEP)
                          .property(JiraAlignFieldProperties.API_FIELD_NAME, developmentalStepIdentity.get())
                          .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "valuestreams")
                          .dependsOn(JiraAlignFields.PROGRAM)
                          .volatility(Volatility.VOLATILE)
                          .create());
        }
    }


}
