/*
 * Turns the field and value of each search condition into the text Remedy's SOAP qualification
 * syntax expects; these are overrides of the base builder's hooks. getQueryId maps the connector's
 * field identity to the Remedy field name for the record type and wraps it in single quotes.
 * Person fields and a long run of fixed renames are handled separately from the
 * underscore-to-space fallback. toRemedyValue picks a value converter by the field's exact Java
 * type and never returns null.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.convert.RemedyLongFieldConverter;
import com.selvovo.connector.bmc.remedy.convert.RemedyPersonFieldConverter;
import com.selvovo.connector.bmc.remedy.convert.RemedyStringFieldConverter;
import com.selvovo.connector.bmc.remedy.convert.RemedyValueWithLabelFieldConverter;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a RemedySoapQueryLanguage qualification statement from a {@link QueryLanguageSearchDefinition}.
 */
public class RemedySoapQueryLanguageBuilder extends RemedyQueryLanguageBuilder {

    /**
     * Identities kept exactly as written; any other identity that reaches the final fallback has
     * each underscore replaced by a space.
     */
    private static final List<String> IDS_PRESERVING_UNDERSCORES = ImmutableList.of("CI_DatasetId", "CI_ReconId",
            "HPD_CI", "HPD_CI_FormName", "HPD_CI_ReconID", "PBM_CI", "PBM_CI_FormName", "PBM_CI_ReconID",
            "ServiceCI_ReconID", "Timing_Reason", "z1D_CI_FormName");

    /**
     * Needed by the person converter when a person field has no separate login-id field.
     */
    private final ArtifactService service;

    public RemedySoapQueryLanguageBuilder(ArtifactService service) {
        this.service = service;
    }

    @Override
    protected String getQueryId(AttributeCondition condition, ValueWithLabel type) {
        Field<?> field = condition.getField();
        // The SOAP type selects the type-specific names in both mapping paths.
        RemedySoapType soapType = RemedySoapType.getType(type);

        // Matched on exact class equality, so only fields typed exactly as PersonHandle take the
        // person mapping.
        if (PersonHandle.class.equals(field.getType())) {
            return getQueryIdFromPersonField(field, soapType);
        } else {
            return getQueryIdFromField(field.getIdentity(), soapType);
        }
    }

    /**
     * Starts from the identity, or from the login-id property with underscores turned into spaces
     * when the field has a distinct one. A fixed set of well-known person fields then overrides
     * that name, and only the first matching branch applies.
     */
    private String getQueryIdFromPersonField(Field<?> field, RemedySoapType type) {
        String queryId = field.getIdentity();
        if (RemedyFieldProperties.hasDistinctLoginIdField(field)) {
            queryId = field.getPropertyChecked(RemedyFieldProperties.LOGIN_ID_FIELD).replace('_', ' ');
        }
        if (field.getIdentity().equals(RemedyFieldBuilders.ASSIGNEE_BUILDER.getIdentity())) {
            // Assignee is renamed by record type; for any other type the name chosen above stays.
            if (RemedySoapType.WORK_ORDER.equals(type) || RemedySoapType.CHANGE.equals(type)) {
                queryId = "Assigned To__c";
            } else if (RemedySoapType.PROBLEM.equals(type) || RemedySoapType.INCIDENT.equals(type)) {
                queryId = "Assignee Login ID";
            }
        } else if (field.getIdentity().equals(RemedyFieldBuilders.CHANGE_COORDINATOR_BUILDER.getIdentity())) {
            queryId = "ASLOGID__c";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.CHANGE_IMPLEMENTER_BUILDER.getIdentity())) {
            queryId = "ChgImpLoginID__c";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.CHANGE_MANAGER_BUILDER.getIdentity())) {
            queryId = "CAB Manager Login__c";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.PROBLEM_COORDINATOR_BUILDER.getIdentity())) {
            queryId = "Problem Manager Login";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.SUBMITTER_BUILDER.getIdentity()) && (RemedySoapType.WORK_ORDER
                .equals(type) || RemedySoapType.CHANGE.equals(type) || RemedySoapType.PROBLEM.equals(type))) {
            queryId = "Submitter__c";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.CUSTOMER_LOGIN_ID_BUILDER.getIdentity())) {
            queryId = "Customer Login ID__c";
        } else if (field.getIdentity().equals(RemedyFieldBuilders.REQUEST_ASSIGNEE_BUILDER.getIdentity())) {
            queryId = "ASLOGID";
        }
        // The name is always returned in single quotes, for example 'Assignee Login ID'.
        return "'" + queryId + "'";
    }

    /**
     * Maps an identity in three passes, where later passes overwrite earlier results. First comes
     * a chain of fixed renames, some only for certain types, ending in the underscore-to-space
     * fallback. Then come the incident and work-order contact overrides. Last is the last-modified
     * override for problems and changes.
     */
    private String getQueryIdFromField(String fieldId, RemedySoapType type) {
        String queryId = fieldId;
        if ("Add_Request_For".equals(fieldId)) {
            queryId = "Add Request For:";
        } else if ("Chg_Assignee_Support_Company".equals(fieldId) || "Support_Company".equals(fieldId)) {
            queryId = "ASCPY";
        } else if ("Chg_Assignee_Support_Group".equals(fieldId) || "Support_Group_Name".equals(fieldId)) {
            queryId = "ASGRP";
        } else if ("Chg_Assignee_Support_Organization".equals(fieldId)) {
            queryId = "ASORG";
        } else if ("Chg_Implementer_Support_Company".equals(fieldId)) {
            queryId = "ChgImpCpy";
        } else if ("Chg_Implementer_Support_Group".equals(fieldId)) {
            queryId = "ChgImpGrp";
        } else if ("Chg_Implementer_Support_Organization".equals(fieldId)) {
            queryId = "ChgImpOrg";
        } else if ("Chg_Manager_Support_Company".equals(fieldId)) {
            queryId = "Company3";
        } else if ("Chg_Manager_Support_Group".equals(fieldId) || "Manager_Support_Group_Name".equals(fieldId)) {
            queryId = "Support Group Name";
        } else if ("Chg_Manager_Support_Organization".equals(fieldId)
                || "Manager_Support_Organization".equals(fieldId)) {
            queryId = "Support Organization";
        } else if ("Class".equals(fieldId)) {
            queryId = "Change Timing";
        } else if ("Closure_Product_Model_Version".equals(fieldId)) {
            queryId = "Closure Product Model/Version";
        } else if ("Closed_Date".equals(fieldId) && RemedySoapType.WORK_ORDER.equals(type)) {
            queryId = "Completed Date";
        } else if ("ID".equals(fieldId)) {
            // The ID field name depends on the record type and is looked up through the type's
            // name.
            queryId = RemedyTypeId.getFieldIdForType(ValueWithLabel.create(type.getName()));
        } else if ("InstanceId".equals(fieldId) && RemedySoapType.PROBLEM.equals(type)) {
            queryId = "InstanceId__c";
        } else if ("Investigation_Status_Reason".equals(fieldId)) {
            queryId = "Invesitgation Status Reason";
        } else if ("Manufacturer".equals(fieldId) && RemedySoapType.CHANGE.equals(type)) {
            queryId = "Manufacturer (2)";
        } else if ("Notes".equals(fieldId)) {
            // Incidents and problems use a different Notes name from all other types.
            if (RemedySoapType.INCIDENT.equals(type) || RemedySoapType.PROBLEM.equals(type)) {
                queryId = "Detailed Decription";
            } else {
                queryId = "Detailed Description";
            }
        } else if ("Problem_Coordinator_Assigned_Group".equals(fieldId)) {
            queryId = "Assigned Group Pblm Mgr";
        } else if ("Problem_Coordinator_Support_Company".equals(fieldId)) {
            queryId = "Support Company Pblm Mgr";
        } else if ("Problem_Coordinator_Support_Organiziation".equals(fieldId)) {
            queryId = "Support Organization Pblm Mgr";
        } else if ("Product_Cat_Tier_1".equals(fieldId)) {
            queryId = "Product Cat Tier 1(2)";
        } else if ("Product_Cat_Tier_2".equals(fieldId)) {
            queryId = "Product Cat Tier 2 (2)";
        } else if ("Product_Cat_Tier_3".equals(fieldId)) {
            queryId = "Product Cat Tier 3 (2)";
        } else if ("Product_Model_Version".equals(fieldId)) {
            // Changes and work orders use the "(2)" variant; every other type gets the plain name.
            if (RemedySoapType.CHANGE.equals(type) || RemedySoapType.WORK_ORDER.equals(type)) {
                queryId = "Product Model/Version (2)";
            } else {
                queryId = "Product Model/Version";
            }
        } else if ("Product_Name".equals(fieldId)
                && (RemedySoapType.CHANGE.equals(type) || RemedySoapType.WORK_ORDER.equals(type))) {
            queryId = "Product Name (2)";
        } else if ("Resolution_Category_Tier_1".equals(fieldId)) {
            queryId = "Resolution Category";
        } else if ("Req_By_Support_Group".equals(fieldId)) {
            queryId = "Support Group Name2";
        } else if ("Req_By_Support_Organization".equals(fieldId) || "Requester_Support_Organization".equals(fieldId)) {
            queryId = "Support Organization2";
        } else if ("Request_Manager".equals(fieldId)) {
            queryId = "CAB Manager ( Change Co-ord )";
        } else if ("Request_Manager_Company".equals(fieldId)) {
            queryId = "Company3";
        } else if ("Status".equals(fieldId) && RemedySoapType.CHANGE.equals(type)) {
            queryId = "Change Request Status";
        } else if ("Summary".equals(fieldId)) {
            queryId = "Description";
        } else if ("Target_Date".equals(fieldId)) {
            queryId = "Target Resolution Date";
        } else if ("Owner_Group".equals(fieldId)) {
            queryId = "Owner Group__c";
        } else if ("Last_Resolved_Date".equals(fieldId)) {
            queryId = "Last Resolved Date__c";
        } else if (!preserveUnderscores(fieldId, type)) {
            queryId = fieldId.replace('_', ' ');
        }

        // Runs after the chain above, so these contact names replace whatever it produced. For
        // example, Customer_Email on an incident ends as 'Internet E-mail' rather than 'Customer
        // Email'.
        if (RemedySoapType.INCIDENT.equals(type)) {
            if ("Customer_First_Name".equals(fieldId)) {
                queryId = "First Name";
            } else if ("Customer_Last_Name".equals(fieldId)) {
                queryId = "Last Name";
            } else if ("Customer_Email".equals(fieldId)) {
                queryId = "Internet E-mail";
            } else if ("Customer_Phone_Number".equals(fieldId)) {
                queryId = "Phone Number";
            } else if ("Contact_First_Name".equals(fieldId)) {
                queryId = "Direct Contact First Name";
            } else if ("Contact_Last_Name".equals(fieldId)) {
                queryId = "Direct Contact Last Name";
            } else if ("Contact_Email".equals(fieldId)) {
                queryId = "Direct Contact Internet E-mail__c";
            } else if ("Contact_Phone_Number".equals(fieldId)) {
                queryId = "Direct Contact Phone Number__c";
            }
        } else if (RemedySoapType.WORK_ORDER.equals(type)) {
            if ("Contact_First_Name".equals(fieldId)) {
                queryId = "First Name";
            } else if ("Contact_Last_Name".equals(fieldId)) {
                queryId = "Last Name";
            } else if ("Contact_Email".equals(fieldId)) {
                queryId = "Internet E-mail__c";
            } else if ("Contact_Phone_Number".equals(fieldId)) {
                queryId = "Phone Number";
            }
        }

        // Last_Modified_Date first becomes 'Last Modified Date' through the fallback, and is
        // overwritten here only for problems and changes.
        if ("Last_Modified_Date".equals(fieldId)
                && (RemedySoapType.PROBLEM.equals(type) || RemedySoapType.CHANGE.equals(type))) {
            queryId = "Last Modified Date__c";
        }

        return "'" + queryId + "'";
    }

    /**
     * Status_Reason keeps its underscore only for incidents; for other types it becomes 'Status
     * Reason'.
     */
    private boolean preserveUnderscores(String fieldId, RemedySoapType type) {
        return IDS_PRESERVING_UNDERSCORES.contains(fieldId)
                || ("Status_Reason".equals(fieldId) && RemedySoapType.INCIDENT.equals(type));
    }

    /**
     * Chooses a converter by exact field type. For types not listed, or when a converter returns
     * null, the result is the empty string.
     */
    @Override
    protected String toRemedyValue(AttributeCondition condition) {
        Field<?> field = condition.getField();

        String value = null;
        if (Date.class.equals(field.getType())) {
            value = formatDate((Date) condition.getValue());
        } else if (Long.class.equals(field.getType())) {
            value = new RemedyLongFieldConverter().toRemedyValue(field, (Long) condition.getValue());
        } else if (PersonHandle.class.equals(field.getType())) {
            // Fields with a distinct login-id field are searched by login id, which matches the
            // name chosen in getQueryIdFromPersonField. Other person fields use the full
            // converter, which needs the service.
            if (RemedyFieldProperties.hasDistinctLoginIdField(field)) {
                value = RemedyPersonFieldConverter.toRemedyLoginIdValue((PersonHandle) condition.getValue());
            } else {
                value = new RemedyPersonFieldConverter(service).toRemedyValue(field, (PersonHandle) condition
                        .getValue());
            }
        } else if (String.class.equals(field.getType())) {
            value = new RemedyStringFieldConverter().toRemedyValue(field, (String) condition.getValue());
        } else if (ValueWithLabel.class.equals(field.getType())) {
            value = new RemedyValueWithLabelFieldConverter()
                    .toRemedyValue(field, (ValueWithLabel) condition.getValue());
        }
        return value == null ? "" : value;
    }

    /**
     * A fresh formatter is made per call because SimpleDateFormat is not thread-safe. It uses the
     * JVM default time zone and appends a numeric offset such as +0100 after 24-hour time, while
     * Locale.US keeps the digits and layout independent of the default locale.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ssZ", Locale.US);
        return dateFormat.format(date);
    }
}
