/*
 * Maps field identifiers to standard field templates through three immutable tables, keyed by SOAP
 * field name, by database name, and by numeric field id held as a string. The SOAP lookup consults
 * only its own table, while the REST lookup tries the database name first and falls back to the
 * id. Both return null when nothing matches, and RemedySchemaFieldConverter then leaves the field
 * unmapped. The private constructor leaves only static access.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyStandardFieldMappings {

	/**
	 * Keys are exact, case-sensitive SOAP names, and two names, "Investigation_Status" and
	 * "Status", both map to STATUS. The Guava builder rejects duplicate keys when build runs, so
	 * adding a key that is already present makes class initialization fail.
	 */
	private static final Map<String, FieldTemplate<?>> FIELD_TEMPLATES_BY_SOAP_FIELD_NAME =
			ImmutableMap.<String, FieldTemplate<?>> builder()
					.put("Last_Modified_Date", ArtifactFields.MODIFIED)
					.put("Submit_Date", ArtifactFields.CREATED)
					.put("Closed_Date", ArtifactFields.COMPLETED)
					.put("Summary", ArtifactFields.SUMMARY)
					.put("Notes", ArtifactFields.DESCRIPTION)
					.put("ID", RemedyArtifactFields.ID_TEMPLATE)
					.put("Investigation_Status", ArtifactFields.STATUS)
					.put("Status", ArtifactFields.STATUS)
					.put("Urgency", ArtifactFields.SEVERITY)
					.put("Priority", ArtifactFields.PRIORITY)
					.put("Request_ID", RemedyArtifactFields.REQUEST_ID_TEMPLATE)
					.put("InstanceId", RemedyArtifactFields.INSTANCE_ID_TEMPLATE)
					.build();

	/**
	 * Several different database names map to one template. For example, each type's own id
	 * column, such as "Incident Number" or "Work Order ID", maps to ID_TEMPLATE, so every type
	 * gets an ID field. Keys must match exactly, including spaces and underscores.
	 */
	private static final Map<String, FieldTemplate<?>> FIELD_TEMPLATES_BY_DATABASE_NAME =
			ImmutableMap.<String, FieldTemplate<?>>builder()
					.put("Closed Date", ArtifactFields.COMPLETED)
					.put("Completed Date", ArtifactFields.COMPLETED)
					.put("Description", ArtifactFields.SUMMARY)
					.put("Summary", ArtifactFields.SUMMARY)
					.put("Notes", ArtifactFields.DESCRIPTION)
					.put("Detailed Description", ArtifactFields.DESCRIPTION)
					.put("Detailed Decription", ArtifactFields.DESCRIPTION)
					.put("Detailed_Decription", ArtifactFields.DESCRIPTION)
					.put("Urgency", ArtifactFields.SEVERITY)
					.put("Priority", ArtifactFields.PRIORITY)
					.put("Request ID", RemedyArtifactFields.REQUEST_ID_TEMPLATE)
					.put("Task Interface ID", RemedyArtifactFields.REQUEST_ID_TEMPLATE)
					.put("InstanceId", RemedyArtifactFields.INSTANCE_ID_TEMPLATE)
					.put("Infrastructure Change ID", RemedyArtifactFields.ID_TEMPLATE)
					.put("Problem Investigation ID", RemedyArtifactFields.ID_TEMPLATE)
					.put("Work Order ID", RemedyArtifactFields.ID_TEMPLATE)
					.put("Incident Number", RemedyArtifactFields.ID_TEMPLATE)
					.put("TaskID", RemedyArtifactFields.ID_TEMPLATE)
					.put("ASORG", RemedyArtifactFields.SUPPORT_ORGANIZATION_TEMPLATE)
					.put("ASCPY", RemedyArtifactFields.SUPPORT_COMPANY_TEMPLATE)
					.put("Owner Support Organization", RemedyArtifactFields.OWNER_ORGANIZATION_TEMPLATE)
					.put("Owner Support Company", RemedyArtifactFields.OWNER_COMPANY_TEMPLATE)
					.build();

	/**
	 * Ids are stored as strings because the lookup receives the field id as a String. Any id not
	 * listed here yields null.
	 */
	private static final Map<String, FieldTemplate<?>> FIELD_TEMPLATES_BY_DATABASE_ID =
			ImmutableMap.<String, FieldTemplate<?>> builder()
					.put("2", ArtifactFields.CREATOR)
					.put("3", ArtifactFields.CREATED)
					.put("6", ArtifactFields.MODIFIED)
					.put("7", ArtifactFields.STATUS)
					.build();

	@Nullable
	public static FieldTemplate<?> getStandardFieldBySoapFieldName(String soapFieldName) {
		return FIELD_TEMPLATES_BY_SOAP_FIELD_NAME.get(soapFieldName);
	}

	@Nullable
	public static FieldTemplate<?> getStandardFieldByDatabaseNameThenId(String databaseName, String databaseId) {
		// The name wins over the id. A field named "Priority" with id "7" maps to PRIORITY, not
		// STATUS, while an unlisted name with id "3" falls back to CREATED.
		FieldTemplate<?> fieldTemplate =  FIELD_TEMPLATES_BY_DATABASE_NAME.get(databaseName);
		if (fieldTemplate == null) {
			fieldTemplate = FIELD_TEMPLATES_BY_DATABASE_ID.get(databaseId);
		}
		return fieldTemplate;
	}

	private RemedyStandardFieldMappings() {

	}

}
