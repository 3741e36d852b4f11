/**
 * Makes parameters, return types and fields in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.error.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
