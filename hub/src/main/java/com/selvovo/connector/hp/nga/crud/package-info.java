/**
 * Parameters and return values in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
