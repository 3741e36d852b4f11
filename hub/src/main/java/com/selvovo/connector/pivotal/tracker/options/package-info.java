/**
 * Parameters, returns and fields in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.pivotal.tracker.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
