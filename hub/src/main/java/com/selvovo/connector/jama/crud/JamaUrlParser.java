package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;

public class JamaUrlParser {

	/**
	 * Returns the id of a resource from a Location URL
	 * 
	 * @param url
	 *            Location URL
	 * @return id
	 */
	public static Long getIdFromLocation(String url) {

		// Takes the text after the last slash, so "…/attachments/15" gives 15.
		Preconditions.checkNotNull(url);

		int lastSlashIndex = url.lastIndexOf('/');

		// A URL with no slash or a trailing slash has no id segment and is rejected.
		if (lastSlashIndex < 0 || url.endsWith("/")) {
			throw new ConnectorException(MessageFormat.format("Unable to retrieve ID from URL [{0}]", url));
		}

		// A non-numeric last segment throws NumberFormatException.
		return Long.valueOf(url.substring(lastSlashIndex + 1));
	}
}
