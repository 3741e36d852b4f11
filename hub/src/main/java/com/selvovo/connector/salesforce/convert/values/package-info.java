/**
 * Makes parameters, returns and fields in this package non-null unless they are marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.salesforce.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
