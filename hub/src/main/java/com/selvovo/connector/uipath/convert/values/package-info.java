/**
 * Parameters, returns and fields in this package are non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
