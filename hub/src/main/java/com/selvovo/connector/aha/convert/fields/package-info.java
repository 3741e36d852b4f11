/**
 * Everything here is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.aha.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
