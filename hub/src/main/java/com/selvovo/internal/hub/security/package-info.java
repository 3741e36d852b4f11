/**
 * Parameters and return values in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.security;

import org.eclipse.jdt.annotation.NonNullByDefault;
