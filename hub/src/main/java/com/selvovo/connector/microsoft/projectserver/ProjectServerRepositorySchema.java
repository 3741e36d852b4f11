/*
 * Declares the repository connection fields for Project Server and provides checked readers for
 * the two work-hour fields. Work hours are stored as free-text strings. getWorkdayHoursChecked and
 * getWorkweekHoursChecked parse them with Guava's Doubles.tryParse and throw a ConnectorException
 * for empty, unparseable or out-of-range text, with a message that points the user to the
 * connection screen. Both readers use the shared exclusive-range test isOutsideValueConstraints.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.google.common.primitives.Doubles;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointListDeploymentTypeOptionsOperation;

import java.net.URI;
import java.text.MessageFormat;

public class ProjectServerRepositorySchema extends DefineRepositorySchemaOperation {
	
	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required().create();
	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required().create();
	/**
	 * Stored as a string; parsing and the range check happen only in getWorkdayHoursChecked.
	 */
	public static final Field<String> WORKDAY_HOURS = Fields.newStringField()
		.identity("hoursInWorkDay")
		.label("Work Day Hours")
		.description("The number of hours in a standard task day")
		.create();
	/**
	 * Stored as a string; parsing and the range check happen only in getWorkweekHoursChecked.
	 */
	public static final Field<String> WORKWEEK_HOURS = Fields.newStringField()
		.identity("hoursInWorkWeek")
		.label("Work Week Hours")
		.description("The number of hours in a standard task work week")
		.create();
	public static final Field<ValueWithLabel> DEPLOYMENT_TYPE = Fields.newValueWithLabelField()
			.mapsTo(SharePointListDeploymentTypeOptionsOperation.DEPLOYMENT_TYPE)
			.description("Deployment type of the Project Server instance")
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	/**
	 * Required field whose choices come from ProjectServerListTimeZoneOperation, as bound in
	 * ProjectServerConnector.
	 */
	public static final Field<ValueWithLabel> TIMEZONE = Fields.newValueWithLabelField()
			.identity("timezone")
			.label("Server Time Zone")
			.description("This field specifies the server's Time Zone")
			.required()
			.create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

	public static final Field<Boolean> ENABLE_NTLM_AUTHENTICATION = Fields.newBooleanField()
			.identity("enableNtlmAuthentication")
			.label("Enable Legacy NTLM Authentication")
			.description("When enabled and connected to an on-premise repository, legacy NTLM authentication will be "
					+ "used. Examplesoft does not recommend using NTLM authentication because there are known security "
					+ "vulnerabilities with this protocol.")
			.create();
	
	/**
	 * Returns the configured hours per work day. An empty attribute throws before any parsing.
	 * Otherwise the text must parse to a double strictly between 1 and 24: "7.5" returns 7.5,
	 * while "24", "1" or "abc" throw with the raw text in the message.
	 */
	public static double getWorkdayHoursChecked(ArtifactRepository repository) {
		double result;
		if (repository.isAttributeEmpty(WORKDAY_HOURS)) {
			// The repository didn't specify a value for this field
			throw new ConnectorException("Workday configuration incomplete. Please provide a value for the "
					+ "Work Day Hours field on the repository connection screen.");
		}
		// tryParse returns null instead of throwing for text that is not a number.
		Double workdayHours = Doubles.tryParse(repository.getAttribute(WORKDAY_HOURS));
		// The null check must come first, because the range check unboxes the Double.
		if (workdayHours == null || isOutsideValueConstraints(workdayHours, 1, 24)) {
			throw new ConnectorException(MessageFormat.format(
				"Failed to convert {0}. Please provide a valid value between 1 and 24 for the "
				+ "Work Day Hours"
				+ " field on the repository connection screen.",
				repository.getAttribute(WORKDAY_HOURS))
			);
		}
		result = workdayHours.doubleValue();
		return result;
	}

	/**
	 * Returns the configured hours per work week under the same rules, but the bounds are 1 and
	 * 168: "40" returns 40.0, and "168" throws.
	 */
	public static double getWorkweekHoursChecked(ArtifactRepository repository) {
		double result;
		if (repository.isAttributeEmpty(WORKWEEK_HOURS)) {
			// The repository didn't specify a value for this field
			throw new ConnectorException("Workweek configuration incomplete. Please provide a value for the "
					+ "Work Week Hours field on the repository connection screen.");
		}
		Double workweekHours = Doubles.tryParse(repository.getAttribute(WORKWEEK_HOURS));
		if (workweekHours == null || isOutsideValueConstraints(workweekHours, 1, 168)) {
			throw new ConnectorException(MessageFormat.format(
				"Failed to convert {0}. Please provide a valid value between 1 and 168 for the "
				+ "Work Week Hours"
				+ " field on the repository connection screen.",
				repository.getAttribute(WORKWEEK_HOURS))
			);
		}
		result = workweekHours.doubleValue();
		return result;
	}

	/**
	 * Both bounds are exclusive, so a value equal to either bound counts as outside; for example,
	 * 24.0 fails the workday check.
	 */
	private static boolean isOutsideValueConstraints(double hours, double lowerBound, double upperBound) {
		return hours <= lowerBound || hours >= upperBound;
	}
}
