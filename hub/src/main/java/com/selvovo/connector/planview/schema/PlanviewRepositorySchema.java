/*
 * Declares the connection settings of a Planview repository as static field constants, each built
 * once through a Fields builder chain. The location, data source name, username and password are
 * the required settings. The worklog submission status and the flag for updating protected
 * timesheets are optional, as are the proxy and throttling settings. Only the data source name and
 * the two worklog options set their own identity and label here; the other fields take theirs from
 * the library builders or the mapped repository fields.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

/**
 * Holds the connection settings for a Planview repository.
 */
public class PlanviewRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * Built by the library's repository location builder, with no constraints added here.
	 */
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();
	/**
	 * Spaces are rejected in the DSN through illegalCharacters(" ").
	 */
	public static final Field<String> DATASOURCE = Fields
			.newStringField().identity("datasource").label("Data Source Name")
					.description(
							"The data source name (DSN) of the Planview Enterprise database to which you wish to connect.")
									.illegalCharacters(" ").required().create();
	/**
	 * Not marked required, so it may be left unset.
	 */
	public static final Field<ValueWithLabel> WORKLOG_SUBMISSION_STATUS = Fields
			.newValueWithLabelField().identity("worklog-submission-status").label("Worklog Submission Status")
					.description("This determines the status for worklogs that flow into Planview.").create();
	/**
	 * Not marked required. It controls whether timesheets in 'Integrated' or 'Signed' status may
	 * be updated.
	 */
	public static final Field<Boolean> UPDATE_PROTECTED_WORKLOGS = Fields
			.newBooleanField().identity("update-protected-worklogs").label("Allow Update of Protected Timesheets")
					.description(
							"This determines if timesheets in 'Integrated' or 'Signed' status will be updated in Planview.")
									.create();
	/**
	 * Username and password map to the standard repository credential fields and are both marked
	 * required.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME).required().create();
	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD).required().create();

	/**
	 * Proxy and throttling settings come from the library's prebuilt builders and are not marked
	 * required here, so they may be left unset.
	 */
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();
	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
