/**
 * Parameters and return values in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
