/*
 * Maps single artifact-link fields through the string column function with a fixed maximum length
 * of 256, whatever the field.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;

public class ArtifactLinkFieldToColumnFunction extends StringFieldToColumnFunction {

	private static final int ARTIFACT_LINK_MAX_LENGTH = 256;

	@Override
	protected int maxLength(Field<?> field) {
		return ARTIFACT_LINK_MAX_LENGTH;
	}
}
