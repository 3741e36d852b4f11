/*
 * Gives the API name for a field and tells whether its field template is the parent link, the
 * ancestor program link, or either. Fields with either template share the API name "Parent"; every
 * other field keeps its own identity.
 */
package com.selvovo.connector.clarizen.convert;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

/**
 * Utility class to determine how to deal with particular fields.
 * 
 */
public class ClarizenConversionUtility {
	private ClarizenConversionUtility() {
		// utility
	}

	public static String toApiName(Field<?> field) {
		return isParentOrAncestorProgram(field) ? "Parent" : field.getIdentity();
	}

	public static boolean isParentOrAncestorProgram(Field<?> field) {
		return ClarizenFieldTemplates.ANCESTOR_PROGRAM.equals(field.getFieldTemplate())
				|| ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE.equals(field.getFieldTemplate());
	}

	public static boolean isParent(Field<?> field) {
		return ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE.equals(field.getFieldTemplate());
	}
}
