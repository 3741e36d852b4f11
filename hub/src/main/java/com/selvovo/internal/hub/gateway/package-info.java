/**
 * Makes the types in this package non-null by default for Eclipse null analysis, except where they
 * are marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.gateway;

import org.eclipse.jdt.annotation.NonNullByDefault;
