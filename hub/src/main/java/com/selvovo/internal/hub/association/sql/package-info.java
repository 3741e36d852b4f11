/**
 * Makes this package's fields, parameters and return values non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.association.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
