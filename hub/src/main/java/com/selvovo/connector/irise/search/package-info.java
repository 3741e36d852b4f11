/**
 * All types in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.irise.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
