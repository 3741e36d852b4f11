/*
 * Keeps reusable field builders, most of them for person-handle fields, which schema code copies
 * before it finishes a field. It also offers a lookup over a fixed list of these builders. The
 * builders differ in the artifact field they map to, their identity and label, and
 * RemedyFieldProperties such as LOGIN_ID_FIELD and PERSON_NAME_REST_FIELD. The private PERSONS
 * list drives both static methods: getPersonFieldBuilder matches a builder by identity, and
 * getAllLoginIds collects login-id field names. Builders left out of PERSONS can be reached only
 * through their constants.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility class for building field builders and common field patterns
 */
public class RemedyFieldBuilders {

    /**
     * It is not in PERSONS, so getPersonFieldBuilder("Customer") returns null;
     * RemedyArtifactFields finishes it only through copy().
     */
    public static final DefaultFieldBuilder<PersonHandle> CUSTOMER_BUILDER = Fields.newPersonHandleField()
            .identity("Customer")
            .label("Customer")
            .property(RemedyFieldProperties.DERIVED_FROM, "Requestor_ID")
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE);

    /**
     * Maps to the artifact assignee and names "Assignee_Login_ID" as its login-id field; its
     * identity "Assignee" is also used by the deprecated work-order builder.
     */
    public static final DefaultFieldBuilder<PersonHandle> ASSIGNEE_BUILDER = Fields.newPersonHandleField().mapsTo(ArtifactFields.ASSIGNEE)
            .identity("Assignee")
            .property(RemedyFieldProperties.LOGIN_ID_FIELD, "Assignee_Login_ID");

    /**
     * Has the same identity as ASSIGNEE_BUILDER but no mapping and no login-id property, so only
     * its label tells the two apart.
     */
    public static final DefaultFieldBuilder<PersonHandle> DEPRECATED_ASSIGNEE_BUILDER_WORK_ORDER = Fields.newPersonHandleField()
            .identity("Assignee").label("Assignee -Deprecated-");
    
    /**
     * Also maps to the artifact assignee, under its own identity, and has the same
     * PERSON_NAME_REST_FIELD value as CHANGE_COORDINATOR_BUILDER.
     */
    public static final DefaultFieldBuilder<PersonHandle> REQUEST_ASSIGNEE_BUILDER = Fields.newPersonHandleField().mapsTo(ArtifactFields.ASSIGNEE)
            .identity("Request_Assignee").label("Request Assignee")
            .property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "ASCHG");
    
    public static final DefaultFieldBuilder<PersonHandle> PROBLEM_COORDINATOR_BUILDER = Fields.newPersonHandleField()
            .identity("Problem_Coordinator").label("Problem_Coordinator")
            .property(RemedyFieldProperties.LOGIN_ID_FIELD, "Problem_Coordinator_Login_ID")
            .property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "Assignee Pblm Mgr");
    
    /**
     * Maps to the artifact creator and sets no LOGIN_ID_FIELD or person-name property.
     */
    public static final DefaultFieldBuilder<PersonHandle> SUBMITTER_BUILDER = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR)
            .identity("Submitter").label("Submitter");
    
    public static final DefaultFieldBuilder<PersonHandle> CHANGE_MANAGER_BUILDER = Fields.newPersonHandleField()
            .identity("Change_Manager").label("Change_Manager")
            .property(RemedyFieldProperties.LOGIN_ID_FIELD, "Change_Manager_Login_ID")
            .property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "CAB Manager ( Change Co-ord )");

    public static final DefaultFieldBuilder<PersonHandle> CHANGE_COORDINATOR_BUILDER = Fields.newPersonHandleField()
            .identity("Change_Coordinator").label("Change_Coordinator")
            .property(RemedyFieldProperties.LOGIN_ID_FIELD, "Change_Coordinator_Login_ID")
            .property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "ASCHG");

    /**
     * Has a login-id field but, unlike the manager and coordinator builders, no person-name field.
     */
    public static final DefaultFieldBuilder<PersonHandle> CHANGE_IMPLEMENTER_BUILDER = Fields.newPersonHandleField()
            .identity("Change_Implementer").label("Change_Implementer")
            .property(RemedyFieldProperties.LOGIN_ID_FIELD, "Change_Implementer_Login_ID");

    /**
     * The only builder here marked requiredIfNonEmpty.
     */
    public static final DefaultFieldBuilder<PersonHandle> CUSTOMER_LOGIN_ID_BUILDER = Fields.newPersonHandleField()
            .identity("Customer_Login_ID").label("Customer_Login_ID").requiredIfNonEmpty();

    /**
     * It is outside PERSONS, so an identity lookup never finds it; its person-name value matches
     * CHANGE_MANAGER_BUILDER.
     */
    public static final DefaultFieldBuilder<PersonHandle> WORK_ORDER_REQUEST_MANAGER_BUILDER = Fields.newPersonHandleField()
            .identity("CAB Manager Login").label("CAB Manager Login")
            .property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "CAB Manager ( Change Co-ord )");

    /**
     * A template rather than a builder; it passes the same text as both arguments and is not part
     * of PERSONS.
     */
    public static final FieldTemplate<PersonHandle> WORK_ORDER_CONTACT = FieldTemplate.newFieldTemplate("Requested By Person ID",
            "Requested By Person ID");
    
    /** Parent artifact link, targeting a Change, Incident, Problem or Work Order */
    public static final ArtifactLinkFieldBuilder TASK_PARENT_BUILDER = Fields.newArtifactLinkField()
            .mapsTo(ArtifactFields.PARENT_ARTIFACT)
            .requiresTargetAttributeValue(ArtifactFields.TYPE, "Change", "Incident", "Problem", "Work Order")
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE);

    /**
     * Order matters to findFirst: the deprecated work-order builder comes before ASSIGNEE_BUILDER,
     * so a lookup of "Assignee" returns the deprecated one.
     */
    private static final Collection<DefaultFieldBuilder<PersonHandle>> PERSONS = ImmutableList
            .of(DEPRECATED_ASSIGNEE_BUILDER_WORK_ORDER, REQUEST_ASSIGNEE_BUILDER, ASSIGNEE_BUILDER, PROBLEM_COORDINATOR_BUILDER, SUBMITTER_BUILDER,
                    CHANGE_MANAGER_BUILDER,
                    CHANGE_COORDINATOR_BUILDER, CHANGE_IMPLEMENTER_BUILDER, CUSTOMER_LOGIN_ID_BUILDER);

    @Nullable
    public static DefaultFieldBuilder<PersonHandle> getPersonFieldBuilder(final String identity) {
        // A linear scan that returns the first builder whose identity equals the argument, or null
        // if none does. A null identity throws NullPointerException, because equals is called on
        // it.
        return PERSONS.stream().filter(personField -> {
            return identity.equals(personField.getIdentity());
        }).findFirst().orElse(null);
    }

    public static List<String> getAllLoginIds() {
        // Each builder is copied before create(), as elsewhere, so the shared constant is not the
        // one turned into a field. The list is built again on every call and follows PERSONS
        // order. Five of the nine builders set LOGIN_ID_FIELD, so the result can hold at most
        // Assignee_Login_ID, Problem_Coordinator_Login_ID, Change_Manager_Login_ID,
        // Change_Coordinator_Login_ID and Change_Implementer_Login_ID.
        return FluentIterable.from(PERSONS)
                // Convert each DefaultFieldBuilder to base field
                .transform(fieldBuilder -> fieldBuilder.copy().create())
                // Filter out fields that do not have a distinct login id
                .filter(field -> RemedyFieldProperties.hasDistinctLoginIdField(field))
                // Retrieve the name of each distinct login id field
                .transform(field -> field.getPropertyChecked(RemedyFieldProperties.LOGIN_ID_FIELD))
                .toList();

    }
}
