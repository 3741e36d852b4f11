/*
 * Builds the list of ServiceNow columns a search must request for a schema. sys_id and
 * sys_mod_count are always included, and sys_class_name only when the schema has that field. The
 * summary and formatted id columns are included only when they are real fields. Synthetic ones are
 * omitted because the result visitor fills them from sys_id.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSyntheticFieldUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ServiceDeskSearchQueryFieldRetriever {
    List<String> getQueryFields(Schema artifactSchema) {
        List<String> fieldIds = new ArrayList<>();

        // SYS_ID is always requested.
        fieldIds.add(ServiceDeskFields.SYS_ID.getIdentity());
        // add sys_class_name when the schema has it
        if (artifactSchema.hasField(ServiceDeskFieldTemplates.SYS_CLASS_NAME)) {
            fieldIds.add("sys_class_name");
        }
        // sys_mod_count is needed because the result visitor reads the modification count from
        // each record when it builds the revision.
        fieldIds.add("sys_mod_count");

        // Add the summary and formatted id fields unless they are synthetic
        Field<?> summaryField = artifactSchema.getFieldChecked(ArtifactFields.SUMMARY);
        Field<?> formattedIdField = artifactSchema.getFieldChecked(ArtifactFields.FORMATTED_ID);

        if (!ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId(summaryField)) {
            fieldIds.add(summaryField.getIdentity());
        }
        if (!ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId(formattedIdField)) {
            fieldIds.add(formattedIdField.getIdentity());
        }
        // The returned list is read-only; the order is sys_id, optional sys_class_name,
        // sys_mod_count, then summary and formatted id.
        return Collections.unmodifiableList(fieldIds);
    }
}
