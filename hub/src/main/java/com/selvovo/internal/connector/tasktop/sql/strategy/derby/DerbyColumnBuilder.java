/*
 * Builds Derby columns, sending String fields through the Derby string-to-column function.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;

public class DerbyColumnBuilder extends SqlColumnBuilder {

	DerbyColumnBuilder() {
		registerFieldTypeToColumnFunction(String.class, new DerbyStringFieldToColumnFunction());
	}
}
