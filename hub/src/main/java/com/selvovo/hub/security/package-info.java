/**
 * Parameters and return values here are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.security;

import org.eclipse.jdt.annotation.NonNullByDefault;
