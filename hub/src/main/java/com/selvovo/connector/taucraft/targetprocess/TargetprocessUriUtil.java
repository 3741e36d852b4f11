package com.selvovo.connector.taucraft.targetprocess;

import com.selvovo.artifacts.spi.UriUtil;

/**
 * Various utility methods to calculate various URls.
 * 
 */
public class TargetprocessUriUtil {
	private TargetprocessUriUtil() {
		// Utility class, not meant to be instantiated.
	}

	public static String getQueryUrl(String path, String include) {
		return getQueryUrl(path, include, "");
	}

	public static String getQueryUrl(String path, String include, String where) {
		// The where clause may be empty, giving an unfiltered query. Results are always JSON and
		// sorted ascending by Name.
		return UriUtil.replaceUriVariables("/{path}?include=[{include}]&format=json&where={where}&orderByAsc=Name",
				path, include, where);
	}
}
