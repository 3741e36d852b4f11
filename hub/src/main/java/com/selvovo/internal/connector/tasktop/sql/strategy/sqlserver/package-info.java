/**
 * Treats types in this package as non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import org.eclipse.jdt.annotation.NonNullByDefault;
