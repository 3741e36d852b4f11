/*
 * Hands out a JDBC connection each time get is called.
 */
package com.selvovo.internal.connector.tasktop.sql.client;

import java.sql.Connection;

public interface SqlConnectionSupplier {

	Connection get();
}
