/*
 * Defines shared JiraAlign field instances as static constants, built from the builders and
 * templates in this package, for use across several artifact schemas. Fields that depend on
 * another field reference it during static initialization, so the program fields must be declared
 * before everything that depends on them. Paired variants such as PROGRAM and PRIMARY_PROGRAM, or
 * RELEASE and PRIMARY_RELEASE, let a schema pick the program field that matches its API version
 * and take the dependents that go with it. The sprint field is built per repository rather than
 * held as a constant.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignRepositorySchema;

import java.util.Date;
import java.util.List;

/**
 * This class defines various JiraAlign {@link Field}s that are multi-purpose and can be used
 * on multiple JiraAlign Artifact types.
 */
public class JiraAlignFields {

    /**
     * Static initializers run in textual order, and ADDITIONAL_PROGRAMS, RELEASE and TEAM depend
     * on this field. The qualified JiraAlignFields.PROGRAM reference in RELEASE would still
     * compile if this field were declared later, but it would then read null.
     */
    public static final Field<ContainerLink> PROGRAM = JiraAlignFieldBuilders.program().create();
    /**
     * Keeps the same builder settings as PROGRAM, including required, but uses the identity
     * "primaryProgramId", which JiraAlignFieldIdentityMatcher compares against the exemplar.
     */
    public static final Field<ContainerLink> PRIMARY_PROGRAM
        = JiraAlignFieldBuilders.program().identity("primaryProgramId").create();

    /**
     * Each additional-programs variant depends on the program field of the same kind, so
     * ADDITIONAL_PROGRAMS goes with PROGRAM and ADDITIONAL_PRIMARY_PROGRAMS goes with
     * PRIMARY_PROGRAM.
     */
    public static final Field<List<ContainerLink>> ADDITIONAL_PROGRAMS =
        JiraAlignFieldBuilders.additionalPrograms()
                              .dependsOn(PROGRAM)
                              .create();

    public static final Field<List<ContainerLink>> ADDITIONAL_PRIMARY_PROGRAMS =
        JiraAlignFieldBuilders.additionalPrograms()
                              .dependsOn(PRIMARY_PROGRAM)
                              .create();

    public static final Field<Date> CREATE_DATE = JiraAlignFieldBuilders.createDate().create();

    public static final Field<ValueWithLabel> PRODUCT =
        Fields.newValueWithLabelField()
                      .label("Product")
                      .identity("productId")
                      .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "products")
                      .volatility(Volatility.VOLATILE)
                      .create();

    public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION)
            .withLineBreaks()
            .maxLength(123000)
            .required()
            .create();

    /**
     * STATE and STATE_VOLATILE share the identity "state", the status mapping and the dependency
     * on JiraAlignArtifactHandleSchema.TYPE; they differ only in STATE_VOLATILE being marked
     * VOLATILE.
     */
    public static final Field<ValueWithLabel> STATE =
            Fields.newValueWithLabelField()
                  .mapsTo(ArtifactFields.STATUS)
                  .dependsOn(JiraAlignArtifactHandleSchema.TYPE)
                  .identity("state")
                  .required()
                  .create();

    public static final Field<ValueWithLabel> STATE_VOLATILE =
            Fields.newValueWithLabelField()
                  .mapsTo(ArtifactFields.STATUS)
                  .dependsOn(JiraAlignArtifactHandleSchema.TYPE)
                  .identity("state")
                  .required()
                  .volatility(Volatility.VOLATILE)
                  .create();

    public static final Field<PersonHandle> OWNER =
            Fields.newPersonHandleField()
                  .mapsTo(ArtifactFields.ASSIGNEE)
                  .label("Owner")
                  .identity("ownerId")
                  .create();

    /**
     * Shared, partly configured release builder. Each release field takes copy() before adding its
     * dependency, so RELEASE and PRIMARY_RELEASE can depend on different program fields without
     * changing this builder.
     */
    private static ValueWithLabelFieldBuilder RELEASE_FIELD_BUILDER =
            Fields.newValueWithLabelField()
                  .label("Release")
                  .identity("releaseId")
                  .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "releases");

    public static final Field<ValueWithLabel> RELEASE =
            RELEASE_FIELD_BUILDER.copy()
                                 .dependsOn(JiraAlignFields.PROGRAM)
                                 .create();

    public static final Field<ValueWithLabel> PRIMARY_RELEASE =
            RELEASE_FIELD_BUILDER.copy()
                                 .dependsOn(JiraAlignFields.PRIMARY_PROGRAM)
                                 .create();

    public static final Field<String> SUMMARY =
        Fields.newStringField()
              .mapsTo(ArtifactFields.SUMMARY)
              .label("Title")
              .identity("title")
              .maxLength(250)
              .withLineBreaks()
              .required()
              .create();

    public static final Field<String> REPORT_COLOR =
        Fields.newStringField().label("Report Color").identity("reportColor").readOnly().create();

    public static final Field<List<ValueWithLabel>> RELEASE_VEHICLES =
        Fields.newMultiValueWithLabelField()
              .mapsTo(JiraAlignFieldTemplates.RELEASE_VEHICLES)
              .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "releaseVehicles")
              .create();

    public static final Field<String> ACCEPTANCE_CRITERIA =
            Fields.newStringField()
                  .identity("acceptanceCriteria")
                  .label("Acceptance Criteria")
                  .withLineBreaks()
                  .readOnly()
                  .create();

    public static final Field<String> TAGS = Fields.newStringField()
                                                 .label("Tags")
                                                 .identity("tags")
                                                 .maxLength(1000)
                                                 .create();

    /**
     * Depends on PROGRAM, not PRIMARY_PROGRAM, and is itself the dependency of the sprint field,
     * which gives the chain program, then team, then sprint.
     */
    public static final Field<ValueWithLabel> TEAM =
            Fields.newValueWithLabelField()
                  .label("Team")
                  .identity("teamId")
                  .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "teams")
                  .dependsOn(PROGRAM)
                  .create();

    /**
     * Builds a new sprint field for the given repository. When
     * JiraAlignRepositorySchema.shouldListOptionsForSprintField is true, the field keeps the plain
     * builder settings; otherwise acceptsNewValues() is added as well.
     */
    public static Field<ValueWithLabel> createSprintField(ArtifactRepository artifactRepository) {
        if (JiraAlignRepositorySchema.shouldListOptionsForSprintField(artifactRepository)) {
            return sprintFieldBuilder().copy().create();
        }
        return sprintFieldBuilder().copy().acceptsNewValues().create();
    }

    /**
     * Returns a new builder on each call. Reading TEAM here works because the method only runs
     * when called, after static initialization has assigned TEAM.
     */
    private final static ValueWithLabelFieldBuilder sprintFieldBuilder() {
        return Fields.newValueWithLabelField()
        .label("Sprint")
        .identity("iterationId")
        .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "iterations")
        .mapsTo(JiraAlignFieldTemplates.SPRINT)
        .dependsOn(TEAM);
    }

    /**
     * Recognizes the sprint field by the "iterationId" identity set in sprintFieldBuilder, so a
     * change to that identity has to be made in both places.
     */
    public static boolean isSprintField(Field<?> field) {
        return field.getIdentity().equals("iterationId");
    }

    private JiraAlignFields() {
    }
}
