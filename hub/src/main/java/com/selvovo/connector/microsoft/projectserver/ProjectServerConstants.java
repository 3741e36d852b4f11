/*
 * Shared constants: the UTC time zone and the identifier of the Azure Active Directory
 * authenticator.
 */
package com.selvovo.connector.microsoft.projectserver;

import java.util.TimeZone;

public class ProjectServerConstants {
	public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

	public static final String OAUTH2_AZURE_ACTIVE_DIRECTORY_AUTHENTICATOR_ID = "AzureActiveDirectory";
}
