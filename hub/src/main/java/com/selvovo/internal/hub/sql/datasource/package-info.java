/**
 * Makes fields, parameters and return values in this package non-null by default for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sql.datasource;

import org.eclipse.jdt.annotation.NonNullByDefault;
