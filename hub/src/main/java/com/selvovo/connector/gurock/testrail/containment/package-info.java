/**
 * Parameters and returns in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.gurock.testrail.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
