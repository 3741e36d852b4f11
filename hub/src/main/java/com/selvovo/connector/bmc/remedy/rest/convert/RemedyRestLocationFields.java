/*
 * Names the Remedy location fields and tells whether a database name is one of the three location
 * levels: region, site group or site.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RemedyRestLocationFields {

	public static final String REGION = "Region";
	public static final String SITE_GROUP = "Site Group";
	public static final String SITE = "Site";
	/**
	 * SITE_ID is not in LOCATION_FIELDS, so isLocationField returns false for "Site ID".
	 */
	public static final String SITE_ID = "Site ID";
	

	static final List<String> LOCATION_FIELDS = ImmutableList.of(REGION, SITE_GROUP, SITE);

	public static boolean isLocationField(String databaseName) {
		return LOCATION_FIELDS.contains(databaseName);
	}

}
