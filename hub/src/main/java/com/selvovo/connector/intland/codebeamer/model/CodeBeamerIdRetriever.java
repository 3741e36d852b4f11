/*
 * Converts between the server's resource URIs and the bare formatted ids used on artifacts, and
 * checks that an id is numeric. Prefixes are removed by text replacement and added by
 * concatenation; for example "/tracker/12" maps to "12", and "12" maps back to "/tracker/12".
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerIdRetriever {

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerIdRetriever.class);

	private static final String PREFIX_ITEM_URI = "/item/";
	private static final String PREFIX_PROJECT_URI = "/project/";
	private static final String PREFIX_TRACKER_URI = "/tracker/";

	/**
	 * Throws NullPointerException if the object has no uri, since the replacement is called on it
	 * directly.
	 */
	public static String getItemFormattedIdFromObject(CodeBeamerObject object) {
		String uri = object.getUri();
		return stripPrefixFromUri(PREFIX_ITEM_URI, uri);
	}

	public static String getItemFormattedIdFromUri(String uri) {
		return stripPrefixFromUri(PREFIX_ITEM_URI, uri);
	}

	public static String getTrackerFormattedIdFromUri(String uri) {
		return stripPrefixFromUri(PREFIX_TRACKER_URI, uri);
	}

	public static String getProjectFormattedIdFromUri(String uri) {
		return stripPrefixFromUri(PREFIX_PROJECT_URI, uri);
	}

	/**
	 * replaceAll removes every match, not only a leading one; the prefixes hold no regex
	 * metacharacters, so they match literally. For example, "/item/1234" gives "1234".
	 */
	private static String stripPrefixFromUri(String prefix, String uri) {
		return uri.replaceAll(prefix, "");
	}

	public static String getUriFromItemFormattedId(String formattedId) {
		String uri = PREFIX_ITEM_URI + formattedId;
		// Collapses a doubled slash, so a formatted id given as "/5" gives "/item//5" and then
		// "/item/5".
		return uri.replaceAll("//", "/");
	}

	public static String getTrackerUriFromId(String formattedId) {
		String uri = PREFIX_TRACKER_URI + formattedId;
		return uri.replaceAll("//", "/");
	}

	public static String getProjectUriFromId(String formattedId) {
		String uri = PREFIX_PROJECT_URI + formattedId;
		return uri.replaceAll("//", "/");
	}

	public static boolean isValidFormattedId(String formattedId) {
		// Longs.tryParse accepts any value that fits a signed long: "-3" counts as valid, while
		// "12a" or "99999999999999999999" (past the long range) return null and are rejected.
		boolean isValid = Longs.tryParse(formattedId) != null;
		if (!isValid) {
			LOGGER.warn("formattedId [{}] is not valid.", formattedId);
		}

		return isValid;
	}

	/**
	 * A non-numeric id raises ArtifactNotFoundException rather than an argument error, after
	 * isValidFormattedId has logged the warning.
	 */
	public static void validateArtifactHandle(Entity entity) {
		String id = entity.getAttribute(ArtifactFields.FORMATTED_ID);
		if (!CodeBeamerIdRetriever.isValidFormattedId(id)) {
			throw new ArtifactNotFoundException("ID should be numeric. Provided ID was " + id);
		}
	}
}
