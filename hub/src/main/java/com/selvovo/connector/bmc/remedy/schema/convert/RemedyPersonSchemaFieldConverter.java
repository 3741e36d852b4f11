/*
 * Chooses person-handle schema field builders for Remedy person fields, from SOAP element names or
 * REST database names. A REST database name is first translated through
 * SOAP_TO_REST_PERSON_FIELD_MAPPINGS into a builder identity, which getPersonFieldBuilder then
 * resolves. A name counts as a person field when that lookup yields a builder; two work-order
 * fields are also accepted on the REST side only. createField special-cases assignee, incident
 * customer, change coordinator and work-order fields. Every other field is a copy() of the builder
 * that getPersonFieldBuilder returns, and any label or property change is made on that copy.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.ASSIGNEE_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.CHANGE_COORDINATOR_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.CHANGE_IMPLEMENTER_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.CHANGE_MANAGER_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.CUSTOMER_LOGIN_ID_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.DEPRECATED_ASSIGNEE_BUILDER_WORK_ORDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.PROBLEM_COORDINATOR_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.REQUEST_ASSIGNEE_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.SUBMITTER_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.WORK_ORDER_CONTACT;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.WORK_ORDER_REQUEST_MANAGER_BUILDER;
import static com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders.getPersonFieldBuilder;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isChange;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isIncident;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isProblem;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isTask;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isWorkOrder;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyPersonSchemaFieldConverter extends RemedySchemaFieldConverter<PersonHandle> {

    /**
     * Keys are REST database names and values are builder identities, which are later passed on as
     * SOAP field names. For example, "Assigned To" and "Assignee Login ID" both lead to the
     * assignee identity.
     */
    private static final ImmutableMap<String, String> SOAP_TO_REST_PERSON_FIELD_MAPPINGS = new ImmutableMap.Builder<String, String>()
            .put("Assignee Login ID", ASSIGNEE_BUILDER.getIdentity())
            .put("Assigned To", ASSIGNEE_BUILDER.getIdentity())
            .put("Request Assignee", REQUEST_ASSIGNEE_BUILDER.getIdentity())
            .put("Problem Manager Login", PROBLEM_COORDINATOR_BUILDER.getIdentity())
            .put("Submitter", SUBMITTER_BUILDER.getIdentity())
            .put("CAB Manager Login", CHANGE_MANAGER_BUILDER.getIdentity())
            .put("ASLOGID", CHANGE_COORDINATOR_BUILDER.getIdentity())
            .put("ChgImpLoginID", CHANGE_IMPLEMENTER_BUILDER.getIdentity())
            .put("Customer Login ID", CUSTOMER_LOGIN_ID_BUILDER.getIdentity()).build();

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        return isPersonField(element.getName());
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        String soapFieldName = getMatchingSoapFieldName(restField.getFieldDatabaseName());
        // A null map lookup makes isPersonField false, so unmapped names qualify only as one of
        // the two REST-only work-order fields.
        return isPersonField(soapFieldName) || isRestOnlyPersonField(restField);
    }

    private boolean isRestOnlyPersonField(RemedyRestField restField) {
        String fieldDatabaseName = restField.getFieldDatabaseName();
        return fieldDatabaseName.equals(WORK_ORDER_REQUEST_MANAGER_BUILDER.getIdentity())
                || fieldDatabaseName.equals(WORK_ORDER_CONTACT.getIdentity());
    }

    static boolean isPersonField(@Nullable String soapFieldName) {
        // The null check keeps a failed map lookup from reaching getPersonFieldBuilder.
        return soapFieldName != null && null != getPersonFieldBuilder(soapFieldName);
    }

    @Override
    protected FieldBuilder<PersonHandle, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        return createField(artifactType, element.getName());
    }

    @Override
    protected FieldBuilder<PersonHandle, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        return createFieldForRest(artifactType, restField.getFieldDatabaseName());
    }

    private FieldBuilder<PersonHandle, ?> createField(ValueWithLabel artifactType, String soapFieldName) {
        // On the SOAP side, an element counts as the assignee only when its name equals the
        // assignee builder's identity exactly.
        if (isAssigneeField(soapFieldName)) {
            if (isWorkOrder(artifactType)) {
                return DEPRECATED_ASSIGNEE_BUILDER_WORK_ORDER.copy();
            } else {
                return createAssigneeField(artifactType);
            }
        } else if (isIncidentCustomerField(artifactType, soapFieldName)) {
            return CUSTOMER_LOGIN_ID_BUILDER.copy().label("Customer");
        } else {
            // checkNotNull throws when the name has no builder; canConvert returns true only when
            // one exists.
            return checkNotNull(getPersonFieldBuilder(soapFieldName)).copy();
        }
    }

    private boolean isAssigneeField(String soapFieldName) {
        return soapFieldName.equals(ASSIGNEE_BUILDER.getIdentity());
    }

    private FieldBuilder<PersonHandle, ?> createFieldForRest(ValueWithLabel artifactType, String databaseName) {

        // Both REST assignee names take the same path as the SOAP assignee, including the
        // deprecated builder for work orders.
        if (databaseName.equals("Assigned To") || databaseName.equals("Assignee Login ID")) {
            if (isWorkOrder(artifactType)) {
                return DEPRECATED_ASSIGNEE_BUILDER_WORK_ORDER.copy();
            } else {
                return createAssigneeField(artifactType);
            }
        } else if (databaseName.equals("ASLOGID")) {
            if (isWorkOrder(artifactType)) {
                return REQUEST_ASSIGNEE_BUILDER.copy();
            } else if (isChange(artifactType)) {
                return CHANGE_COORDINATOR_BUILDER.copy();
            }
        } else if (isWorkOrder(artifactType) || databaseName.equals(WORK_ORDER_CONTACT.getIdentity())) {
            if (databaseName.equals(WORK_ORDER_REQUEST_MANAGER_BUILDER.getIdentity())) {
                return WORK_ORDER_REQUEST_MANAGER_BUILDER.copy();
            } else if (databaseName.equals(WORK_ORDER_CONTACT.getIdentity())) {
                return Fields.newPersonHandleField().mapsTo(WORK_ORDER_CONTACT);
            }
        }
        // Any database name that reaches this line must be a map key, otherwise checkNotNull
        // throws NullPointerException.
        String soapFieldName = checkNotNull(getMatchingSoapFieldName(databaseName));
        if (isIncidentCustomerField(artifactType, soapFieldName)) {
            return CUSTOMER_LOGIN_ID_BUILDER.copy().label("Customer");
        } else {
            return checkNotNull(getPersonFieldBuilder(soapFieldName)).copy();
        }
    }

    private FieldBuilder<PersonHandle, ?> createAssigneeField(ValueWithLabel artifactType) {
        // Only incidents, problems and tasks override the person-name REST field; every other type
        // keeps the property from the copied builder.
        FieldBuilder<PersonHandle, ?> assignee = ASSIGNEE_BUILDER.copy();
        // the assignee has different values for field names instead of what is in the soap file
        if (isIncident(artifactType) || isProblem(artifactType) || isTask(artifactType)) {
            assignee.property(RemedyFieldProperties.PERSON_NAME_REST_FIELD, "Assignee");
        }
        return assignee;
    }

    @Nullable
    static String getMatchingSoapFieldName(String databaseName) {
        return SOAP_TO_REST_PERSON_FIELD_MAPPINGS.get(databaseName);
    }

    private boolean isIncidentCustomerField(ValueWithLabel artifactType, String soapFieldName) {
        // Only incident customer fields are relabelled "Customer"; on any other artifact type the
        // customer field uses the shared builder unchanged.
        return isIncident(artifactType) && soapFieldName.equals(CUSTOMER_LOGIN_ID_BUILDER.getIdentity());
    }
}
