/**
 * Parameters, returns and fields in this package are non-null unless marked Nullable, as
 * getExceptionType is.
 */
@NonNullByDefault
package com.selvovo.internal.hub.repository.error;

import org.eclipse.jdt.annotation.NonNullByDefault;
