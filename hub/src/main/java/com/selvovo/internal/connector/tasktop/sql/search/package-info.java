/**
 * Makes unannotated types in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
