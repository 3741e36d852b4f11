/**
 * Makes the types in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import org.eclipse.jdt.annotation.NonNullByDefault;
