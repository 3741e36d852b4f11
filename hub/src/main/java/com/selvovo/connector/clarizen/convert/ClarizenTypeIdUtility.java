/*
 * Builds and splits type-and-id strings of the form "/type/externalId". buildTypeId joins an
 * entity's type id and external id. getType and getExternalId read those pieces back, returning
 * null when the string has too few slashes.
 */
package com.selvovo.connector.clarizen.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenTypeIdUtility {
	private static final int NUM_SLASHES_TO_SPLIT = 3;

	private ClarizenTypeIdUtility() {
		// utility
	}

	public static String buildTypeId(Entity entity) {
		return MessageFormat.format("/{0}/{1}", entity.getAttributeChecked(ArtifactFields.TYPE).getId(),
				entity.getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID));
	}

	@Nullable
	public static String getExternalId(String typeAndId) {
		// With limit 3 the leading slash yields an empty first element, so "/Task/abc/def" splits
		// to "", "Task", "abc/def", keeping slashes inside the id.
		String[] splitId = typeAndId.split("/", NUM_SLASHES_TO_SPLIT);
		if (splitId.length == NUM_SLASHES_TO_SPLIT) {
			return splitId[2];
		}
		return null;
	}

	@Nullable
	public static String getType(String typeAndId) {
		String[] splitId = typeAndId.split("/", NUM_SLASHES_TO_SPLIT);
		if (splitId.length == NUM_SLASHES_TO_SPLIT) {
			return splitId[1];
		}
		return null;
	}
}
