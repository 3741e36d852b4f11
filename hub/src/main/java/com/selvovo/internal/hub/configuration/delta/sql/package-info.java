/**
 * Parameters and return values in this package are non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.configuration.delta.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
