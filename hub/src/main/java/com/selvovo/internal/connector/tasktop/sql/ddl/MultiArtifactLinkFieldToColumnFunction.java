/*
 * Maps multi-value artifact-link fields through the string column function with a fixed maximum
 * length of 1000.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;

public class MultiArtifactLinkFieldToColumnFunction extends StringFieldToColumnFunction {

	@Override
	protected int maxLength(Field<?> field) {
		return 1000;
	}
}
