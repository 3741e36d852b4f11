/**
 * Types in this package treat unannotated references as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.sql.sqlserver;

import org.eclipse.jdt.annotation.NonNullByDefault;
