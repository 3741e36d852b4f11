/**
 * Marks every type in the package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sql.sqlserver;

import org.eclipse.jdt.annotation.NonNullByDefault;
