/*
 * Holds the field templates that JiraAlign field builders map to through mapsTo. Each template
 * pairs an identity string with a display label and fixes, through its type parameter, the value
 * type of the mapped field. The templates are static constants shared by every schema that uses
 * them, and the private constructor keeps the class constant-only.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.List;

/**
 * This class defines the {@link FieldTemplate} that we need for JiraAlign
 */
public class JiraAlignFieldTemplates {

    public static final FieldTemplate<Boolean> AFFECTS_DOC =
        FieldTemplate.newFieldTemplate("isAffectingDoc", "Affects Doc");
    public static final FieldTemplate<ValueWithLabel> AUTOMATION =
        FieldTemplate.newFieldTemplate("automation", "Automation");
    public static final FieldTemplate<Boolean> BLOCKED =
        FieldTemplate.newFieldTemplate("isBlocked", "Blocked");
    public static final FieldTemplate<Boolean> BLOCKED_CHECK =
        FieldTemplate.newFieldTemplate("isBlocked", "Blocked");
    public static final FieldTemplate<String>BLOCKED_REASON =
        FieldTemplate.newFieldTemplate("blockedReason", "Blocked Reason");
    public static final FieldTemplate<ValueWithLabel> CATEGORY =
        FieldTemplate.newFieldTemplate("category", "Category");
    /**
     * The story schema maps to this template but sets API_FIELD_NAME to whichever of
     * "developmentalStepId" or "processStepId" the exemplar artifact carries, so the identity here
     * need not equal the API name that getApiName returns.
     */
    public static final FieldTemplate<ValueWithLabel> DEVELOPMENTAL_STEP =
        FieldTemplate.newFieldTemplate("developmentalStepId", "Developmental Step");
    public static final FieldTemplate<Boolean> DUPLICATE_OF =
        FieldTemplate.newFieldTemplate("isDuplicate", "Duplicate Of");
    public static final FieldTemplate<Boolean> FROM_CUSTOMER =
        FieldTemplate.newFieldTemplate("isCustomerIssue", "From Customer");
    public static final FieldTemplate<String>ID =
        FieldTemplate.newFieldTemplate("id", "ID");
    public static final FieldTemplate<List<ValueWithLabel>> INDEPENDENT_RELEASES =
        FieldTemplate.newFieldTemplate("releaseIds", "Releases");
    public static final FieldTemplate<Date> PORTFOLIO_ASK =
        FieldTemplate.newFieldTemplate("portfolioAskDate", "Portfolio Ask");
    /**
     * Used by JiraAlignFieldBuilders.program(), from which both the program and the
     * primary-program fields are built; the primary-program field overrides the identity
     * afterwards.
     */
    public static final FieldTemplate<ContainerLink> PROGRAM =
        FieldTemplate.newFieldTemplate("programId", "Program");
    /**
     * List form used by the additional-programs builder, which sets its own identity
     * "additionalProgramIds" on top of this template.
     */
    public static final FieldTemplate<List<ContainerLink>> PROGRAMS =
        FieldTemplate.newFieldTemplate("programIds", "Programs");
    public static final FieldTemplate<List<ValueWithLabel>> RELEASE_VEHICLES =
        FieldTemplate.newFieldTemplate("releaseVehicleIds", "Release Vehicles");
    /**
     * Mapped by the sprint field builder, which sets the identity "iterationId" on the field while
     * keeping this template's mapping.
     */
    public static final FieldTemplate<ValueWithLabel> SPRINT =
        FieldTemplate.newFieldTemplate("sprint", "Sprint");
    public static final FieldTemplate<Date> START_DATE =
        FieldTemplate.newFieldTemplate("startInitiationDate", "Start / Initiation");
    public static final FieldTemplate<String>STEPS_TO_REPRODUCE =
        FieldTemplate.newFieldTemplate("stepsToReproduce", "Steps To Reproduce");
    public static final FieldTemplate<ValueWithLabel> TASK_TYPE =
        FieldTemplate.newFieldTemplate("task", "Task Type");

    private JiraAlignFieldTemplates() {
        // not to be instantiated
    }

}
