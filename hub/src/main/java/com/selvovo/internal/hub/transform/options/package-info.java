/**
 * Every type in this package is non-null unless marked Nullable, which is why nullable parameters
 * and returns are annotated explicitly.
 */
@NonNullByDefault
package com.selvovo.internal.hub.transform.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
