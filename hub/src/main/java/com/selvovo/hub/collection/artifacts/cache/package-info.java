/**
 * Parameters and return values in this package are non-null unless annotated with Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.collection.artifacts.cache;

import org.eclipse.jdt.annotation.NonNullByDefault;
